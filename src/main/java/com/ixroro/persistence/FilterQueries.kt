/*
 * Reads, saves and clears the filters of an event. Rows are keyed by id alone, so one filter id
 * names a single row across all events.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface FilterQueries : Transacter {
  public fun <T : Any> getAllForEvent(eventId: String?, mapper: (
    id: String,
    eventId: String?,
    name: String?
  ) -> T): Query<T>

  public fun getAllForEvent(eventId: String?): Query<DbFilter>

  public fun insertOrReplace(DbFilter: DbFilter): Unit

  public fun deleteAllForEvent(eventId: String?): Unit
}
