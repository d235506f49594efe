/*
 * Holds one row of filter choices per event, keyed by eventId, with date, venue, types and custom
 * kept as nullable text, so getForEvent yields at most one row.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface FilterPreferencesQueries : Transacter {
  public fun <T : Any> getForEvent(eventId: String, mapper: (
    eventId: String,
    date: String?,
    venue: String?,
    types: String?,
    custom: String?
  ) -> T): Query<T>

  public fun getForEvent(eventId: String): Query<DbFilterPreferences>

  public fun insertOrReplace(DbFilterPreferences: DbFilterPreferences): Unit

  public fun deleteForEvent(eventId: String): Unit
}
