/*
 * Reads, saves and clears the filter options stored for an event. Options are keyed by id and
 * filterId together, so the same option id can recur under different filters.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface FilterOptionQueries : Transacter {
  public fun <T : Any> getAllForEvent(eventId: String?, mapper: (
    id: String,
    eventId: String?,
    filterId: String?,
    name: String?
  ) -> T): Query<T>

  public fun getAllForEvent(eventId: String?): Query<DbFilterOption>

  public fun insertOrReplace(option: DbFilterOption): Unit

  public fun deleteAllForEvent(eventId: String?): Unit
}
