/*
 * Reads, upserts and deletes DbFilterOption rows grouped by a nullable eventId through a
 * SqlDriver. Reads return a Query registered in the getAllForEvent listener list, and both write
 * methods call notifyQueries on that list after their statement runs. Because eventId may be null,
 * the filtering SQL is built per call, switching between IS and = so that a null event still
 * matches rows whose eventId is null.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbFilterOption
import com.ixroro.persistence.FilterOptionQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class FilterOptionQueriesImpl(private val database: DatabaseImpl, private val driver: SqlDriver) : TransacterImpl(driver), FilterOptionQueries {
  internal val getAllForEvent: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Cursor indexes 0 to 3 rely on the SELECT * column order; id is asserted non-null and throws if
   * a stored row lacks it.
   */
  public override fun <T : Any> getAllForEvent(eventId: String?, mapper: (
    id: String,
    eventId: String?,
    filterId: String?,
    name: String?,
  ) -> T): Query<T> = GetAllForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public override fun getAllForEvent(eventId: String?): Query<DbFilterOption> = getAllForEvent(eventId) { id, eventId_, filterId, name ->
    DbFilterOption(
      id,
      eventId_,
      filterId,
      name
    )
  }

  /**
   * A row whose key clashes with an existing one replaces it rather than failing.
   */
  public override fun insertOrReplace(option: DbFilterOption) {
    driver.execute(-2084094914, """
        |INSERT OR REPLACE INTO DbFilterOption(
        |  id,
        |  eventId,
        |  filterId,
        |  name
        |)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(1, option.id)
          bindString(2, option.eventId)
          bindString(3, option.filterId)
          bindString(4, option.name)
        }
    notifyQueries(-2084094914, { database.filterOptionQueries.getAllForEvent })
  }

  public override fun deleteAllForEvent(eventId: String?) {
    // SQL "= NULL" matches nothing, so a null eventId uses IS: null gives "WHERE eventId IS ?" and
    // deletes rows with no event, while "e1" gives "WHERE eventId = ?". The text varies per call,
    // so the identifier passed is null.
    driver.execute(null, """DELETE FROM DbFilterOption WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
          bindString(1, eventId)
        }
    notifyQueries(-1839343731, { database.filterOptionQueries.getAllForEvent })
  }

  private inner class GetAllForEventQuery<out T : Any>(public val eventId: String?, mapper: (SqlCursor) -> T) : Query<T>(getAllForEvent, mapper) {
    /**
     * Uses the same IS or = switch as deleteAllForEvent, so passing null lists only options whose
     * eventId is null.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbFilterOption WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
          bindString(1, eventId)
        }

    override fun toString(): String = "filterOption.sq:getAllForEvent"
  }
}
