/*
 * Stores and reads DbType rows by eventId through a SqlDriver, mapping each cursor row to a DbType
 * or to a type the caller supplies. Reads return a GetAllForEventQuery that registers in the
 * getAllForEvent listener list. Each insert or delete then notifies that list so live queries run
 * again.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbType
import com.ixroro.persistence.TypeQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class TypeQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), TypeQueries {
  /**
   * Listeners of every live getAllForEvent query, which the insert and delete methods notify after
   * each write.
   */
  internal val getAllForEvent: MutableList<Query<*>> = copyOnWriteList()

  override fun getAllForEvent(eventId: String?): Query<DbType> = getAllForEvent(eventId) { id, eventId_, name, sortOrder, color ->
    DbType(
      id,
      eventId_,
      name,
      sortOrder,
      color
    )
  }

  /**
   * Columns are read by position, so the table must list id, eventId, name, sortOrder and color in
   * that order. id is asserted non-null, and sortOrder narrows from Long, so 7L becomes 7.
   */
  override fun <T : Any> getAllForEvent(eventId: String?, mapper: (
    id: String,
    eventId: String?,
    name: String?,
    sortOrder: Int?,
    color: String?
  ) -> T): Query<T> = GetAllForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3)?.toInt(),
      cursor.getString(4)
    )
  }

  override fun insertOrReplace(DbType: DbType) {
    driver.execute(320361201, """
    |INSERT OR REPLACE INTO DbType(
    |  id,
    |  eventId,
    |  name,
    |  sortOrder,
    |  color
    |)
    |VALUES (?, ?, ?, ?, ?)
  """.trimMargin(), 5) {
      bindString(1, DbType.id)
      bindString(2, DbType.eventId)
      bindString(3, DbType.name)
      // A null sortOrder binds NULL.
      bindLong(4, DbType.sortOrder?.toLong())
      bindString(5, DbType.color)
    }
    notifyQueries(320361201) { database.typeQueries.getAllForEvent }
  }

  override fun deleteAllForEvent(eventId: String?) {
    // A null eventId has to be matched with IS, since "= NULL" never matches
    driver.execute(null, """DELETE FROM DbType WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
          bindString(1, eventId)
        }
    notifyQueries(-1849422464) { database.typeQueries.getAllForEvent }
  }

  private inner class GetAllForEventQuery<out T : Any>(
    val eventId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForEvent, mapper) {
    /**
     * The SQL text changes with eventId, so it is passed with a null identifier rather than a
     * fixed one.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbType WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
          bindString(1, eventId)
        }

    override fun toString(): String = "type.sq:getAllForEvent"
  }
}
