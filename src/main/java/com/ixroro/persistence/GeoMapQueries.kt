/*
 * Stores map settings for each event and map type. The table's key is (eventId, mapType), so
 * getMapForEventForMapType returns at most one row, and defaultZoom comes back as Float? from a
 * REAL column.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface GeoMapQueries : Transacter {
  public fun <T : Any> getMapForEventForMapType(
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
  ): Query<T>

  public fun getMapForEventForMapType(eventId: String, mapType: String): Query<DbGeoMap>

  public fun insertOrReplace(DbGeoMap: DbGeoMap): Unit

  /**
   * Clears every map type of the event, while deleteForEventForType removes just one.
   */
  public fun deleteForEvent(eventId: String): Unit

  public fun deleteForEventForType(eventId: String, mapType: String): Unit
}
