/*
 * Serves the single-column DbConversionAdEvents table. get builds a GetQuery that looks up one
 * eventId and registers in the shared get list. insert adds the id and then notifies that list, so
 * live get queries rerun after each insert.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.ConversionAdEventsQueries
import com.ixroro.persistence.DbConversionAdEvents
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class ConversionAdEventsQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), ConversionAdEventsQueries {
  /**
   * Holds every live GetQuery; a copy-on-write list lets listeners be added while notifyQueries
   * walks it.
   */
  internal val get: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column 0 is eventId, declared NOT NULL, so the !! holds. Since eventId is the key, the result
   * has at most one row.
   */
  public override fun get(eventId: String): Query<String> = GetQuery(eventId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * OR IGNORE makes saving an event that already has its row a no-op.
   */
  public override fun insert(DbConversionAdEvents: DbConversionAdEvents) {
    // Binds one argument; the identifier lets the driver reuse the prepared statement.
    driver.execute(1029117625, """
        |INSERT OR IGNORE INTO DbConversionAdEvents(
        |  eventId
        |)
        |VALUES (?)
        """.trimMargin(), 1) {
          bindString(1, DbConversionAdEvents.eventId)
        }
    // Runs even when OR IGNORE skipped the row, so listeners may rerun and see no change.
    notifyQueries(1029117625, { database.conversionAdEventsQueries.get })
  }

  /**
   * Inner so it can reach driver and the get list; passing get to Query registers it for
   * notifications.
   */
  private inner class GetQuery<out T : Any>(
    @JvmField val eventId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(get, mapper) {
    /**
     * Re-run each time the query is executed, so results always reflect the table at that moment.
     */
    override fun execute(): SqlCursor = driver.executeQuery(165395286, """SELECT * FROM DbConversionAdEvents WHERE eventId = ?""", 1) {
          bindString(1, eventId)
        }

    /**
     * Labels the query by its .sq source and name.
     */
    override fun toString(): String = "conversionAdEvents.sq:get"
  }
}
