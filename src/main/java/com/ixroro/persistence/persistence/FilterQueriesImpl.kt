/*
 * Stores named filters for an event, where eventId may be null, and serves them as observable
 * queries. getAllForEvent wraps a mapper in a GetAllForEventQuery, and by default that mapper
 * builds a DbFilter. insertOrReplace and deleteAllForEvent write through the driver and then
 * notify the queries held in the shared getAllForEvent list so they re-run.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbFilter
import com.ixroro.persistence.FilterQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class FilterQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), FilterQueries {
  internal val getAllForEvent: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Only id, in column 0, is asserted non-null. The mapper relies on SELECT * yielding id, eventId
   * and name in that order.
   */
  public override fun <T : Any> getAllForEvent(eventId: String?, mapper: (
    id: String,
    eventId: String?,
    name: String?
  ) -> T): Query<T> = GetAllForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)
    )
  }

  public override fun getAllForEvent(eventId: String?): Query<DbFilter> = getAllForEvent(eventId) { id, eventId_, name ->
    DbFilter(
      id,
      eventId_,
      name
    )
  }

  public override fun insertOrReplace(DbFilter: DbFilter) {
    driver.execute(1462138291, """INSERT OR REPLACE INTO DbFilter(
  |  id,
  |  eventId,
  |  name
  |)
  |VALUES (?, ?, ?)""".trimMargin(), 3) {
      bindString(1, DbFilter.id)
      bindString(2, DbFilter.eventId)
      bindString(3, DbFilter.name)
    }
    notifyQueries(1462138291) { database.filterQueries.getAllForEvent }
  }

  public override fun deleteAllForEvent(eventId: String?) {
    // In SQL "= NULL" matches no row, so a null eventId switches to "IS ?".
    // deleteAllForEvent(null) therefore removes the rows whose eventId is NULL, while "a" gives "=
    // ?". The identifier is null because the SQL text varies.
    driver.execute(null, """DELETE FROM DbFilter WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
      bindString(1, eventId)
    }
    notifyQueries(181700546) { database.filterQueries.getAllForEvent }
  }

  private inner class GetAllForEventQuery<out T : Any>(
    public val eventId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForEvent, mapper) {
    /**
     * Uses the same IS/= switch as deleteAllForEvent, so getAllForEvent(null) returns the filters
     * that have no event.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbFilter WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
      bindString(1, eventId)
    }

    public override fun toString(): String = "filter.sq:getAllForEvent"
  }
}
