/*
 * Reads and writes per-event map settings in the DbGeoMap table through a SQLDelight driver. A
 * read returns a query object that selects rows by event id and map type and passes each cursor
 * row to a caller-supplied mapper. Inserts and deletes run their statements directly and then
 * notify every query registered in the shared listener list, so observers re-run against the
 * changed table.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbGeoMap
import com.ixroro.persistence.GeoMapQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class GeoMapQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), GeoMapQueries {
  /**
   * Holds the live query objects created by the read method; each write method below notifies this
   * list after changing the table.
   */
  internal val getMapForEventForMapType: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Cursor indexes follow the table's column order from SELECT *; the first two columns are
   * non-null-asserted, so a row with a null eventId or mapType throws, while defaultZoom is read
   * as a double and narrowed to Float.
   */
  override fun <T : Any> getMapForEventForMapType(
    eventId: String,
    mapType: String,
    mapper: (
      eventId: String,
      mapType: String,
      location: String?,
      centerLatitude: Double?,
      centerLongitude: Double?,
      defaultZoom: Float?,
      timeZone: String?
    ) -> T
  ): Query<T> = GetMapForEventForMapTypeQuery(eventId, mapType) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getDouble(3),
      cursor.getDouble(4),
      cursor.getDouble(5)?.toFloat(),
      cursor.getString(6)
    )
  }

  override fun getMapForEventForMapType(eventId: String, mapType: String): Query<DbGeoMap> =
      getMapForEventForMapType(eventId, mapType) { eventId_, mapType_, location, centerLatitude,
      centerLongitude, defaultZoom, timeZone ->
    DbGeoMap(
      eventId_,
      mapType_,
      location,
      centerLatitude,
      centerLongitude,
      defaultZoom,
      timeZone
    )
  }

  /**
   * If the new row conflicts with a uniqueness constraint, SQLite deletes the existing row and
   * inserts this one instead of failing.
   */
  override fun insertOrReplace(DbGeoMap: DbGeoMap) {
    driver.execute(1239310848, """
        |INSERT OR REPLACE INTO DbGeoMap(
        |  eventId,
        |  mapType,
        |  location,
        |  centerLatitude,
        |  centerLongitude,
        |  defaultZoom,
        |  timeZone
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          bindString(1, DbGeoMap.eventId)
          bindString(2, DbGeoMap.mapType)
          bindString(3, DbGeoMap.location)
          bindDouble(4, DbGeoMap.centerLatitude)
          bindDouble(5, DbGeoMap.centerLongitude)
          // The Float zoom is widened to Double for binding, and a null zoom stays null.
          bindDouble(6, DbGeoMap.defaultZoom?.toDouble())
          bindString(7, DbGeoMap.timeZone)
        }
    notifyQueries(1239310848) { database.geoMapQueries.getMapForEventForMapType }
  }

  override fun deleteForEvent(eventId: String) {
    // Removes rows of every map type for the event, unlike deleteForEventForType, which also
    // matches mapType.
    driver.execute(-430723148, """DELETE FROM DbGeoMap WHERE eventId = ?""", 1) {
          bindString(1, eventId)
        }
    notifyQueries(-430723148) { database.geoMapQueries.getMapForEventForMapType }
  }

  override fun deleteForEventForType(eventId: String, mapType: String) {
    driver.execute(421108047,
        """DELETE FROM DbGeoMap WHERE eventId = ? AND mapType = ?""", 2) {
          bindString(1, eventId)
          bindString(2, mapType)
        }
    notifyQueries(421108047) { database.geoMapQueries.getMapForEventForMapType }
  }

  private inner class GetMapForEventForMapTypeQuery<out T : Any>(
    public val eventId: String,
    public val mapType: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getMapForEventForMapType, mapper) {
    /**
     * The current eventId and mapType are bound again on every execution, so re-running after a
     * notification reads the table as it is now.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-304307140,
        """SELECT * FROM DbGeoMap WHERE eventId = ? AND mapType = ?""", 2) {
      bindString(1, eventId)
      bindString(2, mapType)
    }

    override fun toString(): String = "geoMap.sq:getMapForEventForMapType"
  }
}
