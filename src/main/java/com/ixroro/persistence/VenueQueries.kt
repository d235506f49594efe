/*
 * Stores an event's venues. (eventId, name) is unique, so one event lists a given venue name once,
 * and capacity comes back as Int?.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface VenueQueries : Transacter {
  public fun insertOrReplace(DbVenue: DbVenue): Unit

  public fun deleteAllForEvent(eventId: String): Unit

  public fun <T : Any> getAllForEvent(eventId: String, mapper: (
    eventId: String,
    name: String?,
    address: String?,
    capacity: Int?
  ) -> T): Query<T>

  public fun getAllForEvent(eventId: String): Query<DbVenue>
}
