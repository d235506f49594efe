/*
 * Stores and reads venue rows for an event through a SQLDelight driver. Each write runs one SQL
 * statement and then notifies the queries kept in getAllForEvent so their listeners can re-run.
 * Each read returns a GetAllForEventQuery bound to one event id, which maps cursor columns by
 * position into caller values or DbVenue.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbVenue
import com.ixroro.persistence.VenueQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class VenueQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), VenueQueries {
  /**
   * Every GetAllForEventQuery is given this list, so the notifyQueries calls after writes reach
   * those queries.
   */
  internal val getAllForEvent: MutableList<Query<*>> = copyOnWriteList()

  public override fun insertOrReplace(DbVenue: DbVenue) {
    driver.execute(1507031354, """
        |INSERT OR REPLACE INTO DbVenue(
        |  eventId,
        |  name,
        |  address,
        |  capacity
        |)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(1, DbVenue.eventId)
          bindString(2, DbVenue.name)
          bindString(3, DbVenue.address)
          // The Int? capacity is widened to Long, and a null capacity stays null.
          bindLong(4, DbVenue.capacity?.toLong())
        }
    // All getAllForEvent queries are notified, whatever event id they are bound to.
    notifyQueries(1507031354, { database.venueQueries.getAllForEvent })
  }

  public override fun deleteAllForEvent(eventId: String) {
    driver.execute(374261129, """DELETE FROM DbVenue WHERE eventId = ?""", 1) {
      bindString(1, eventId)
    }
    notifyQueries(374261129, { database.venueQueries.getAllForEvent })
  }

  /**
   * Columns are read by position 0 to 3, in the order SELECT * returns them. eventId is asserted
   * non-null, and capacity is narrowed from Long to Int.
   */
  public override fun <T : Any> getAllForEvent(eventId: String, mapper: (
    eventId: String,
    name: String?,
    address: String?,
    capacity: Int?
  ) -> T): Query<T> = GetAllForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3)?.toInt()
    )
  }

  public override fun getAllForEvent(eventId: String): Query<DbVenue> = getAllForEvent(eventId) {
      eventId, name, address, capacity ->
    DbVenue(
      eventId,
      name,
      address,
      capacity
    )
  }

  private inner class GetAllForEventQuery<out T : Any>(
    public val eventId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForEvent, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 1857203706,
      sql = """SELECT * FROM DbVenue WHERE eventId = ?""",
      parameters = 1
    ) {
      bindString(1, eventId)
    }

    public override fun toString(): String = "venue.sq:getAllForEvent"
  }
}
