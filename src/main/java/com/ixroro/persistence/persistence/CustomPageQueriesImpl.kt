/*
 * Reads, upserts and deletes DbCustomPage rows keyed by eventId through a SqlDriver. Each read
 * returns a Query whose listeners live in the getCustomPageForEvent list. insertOrReplace and
 * deleteForEvent run their statement first and only then call notifyQueries on that list, so any
 * listening query is told to re-read after the change is already in the table.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.CustomPageQueries
import com.ixroro.persistence.DbCustomPage
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class CustomPageQueriesImpl(private val database: DatabaseImpl, private val driver: SqlDriver) : TransacterImpl(driver), CustomPageQueries {
  /**
   * Listener registry handed to every GetCustomPageForEventQuery; both write methods reach it
   * through database.customPageQueries when they notify.
   */
  internal val getCustomPageForEvent: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Cursor indexes 0 to 3 depend on the column order that SELECT * returns for DbCustomPage; only
   * eventId is asserted non-null, so a stored null there throws here.
   */
  public override fun <T : Any> getCustomPageForEvent(eventId: String, mapper: (
    eventId: String,
    status: String?,
    caption: String?,
    content: String?,
  ) -> T): Query<T> = GetCustomPageForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public override fun getCustomPageForEvent(eventId: String): Query<DbCustomPage> = getCustomPageForEvent(eventId) { eventId_, status, caption, content ->
    DbCustomPage(
      eventId_,
      status,
      caption,
      content
    )
  }

  /**
   * INSERT OR REPLACE replaces a row that clashes on a unique key instead of failing, so calling
   * this twice for the same page leaves one row.
   */
  public override fun insertOrReplace(page: DbCustomPage) {
    driver.execute(56874507, """
        |INSERT OR REPLACE INTO DbCustomPage(
        |  eventId,
        |  status,
        |  caption,
        |  content
        |)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(1, page.eventId)
          bindString(2, page.status)
          bindString(3, page.caption)
          bindString(4, page.content)
        }
    notifyQueries(56874507, { database.customPageQueries.getCustomPageForEvent })
  }

  public override fun deleteForEvent(eventId: String) {
    driver.execute(362417737, """DELETE FROM DbCustomPage WHERE eventId = ?""", 1) {
          bindString(1, eventId)
        }
    notifyQueries(362417737, { database.customPageQueries.getCustomPageForEvent })
  }

  /**
   * The SELECT runs anew on each execute, so results are never cached between notifications.
   */
  private inner class GetCustomPageForEventQuery<out T : Any>(public val eventId: String, mapper: (SqlCursor) -> T) : Query<T>(getCustomPageForEvent, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1341922758, """SELECT * FROM DbCustomPage WHERE eventId = ?""", 1) {
          bindString(1, eventId)
        }

    override fun toString(): String = "customPage.sq:getCustomPageForEvent"
  }
}
