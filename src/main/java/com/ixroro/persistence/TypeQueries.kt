/*
 * Reads, saves and clears an event's types, each keyed by id and carrying a name, color and
 * sortOrder. sortOrder comes back as Int? from an INTEGER column.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface TypeQueries : Transacter {
  public fun getAllForEvent(eventId: String?): Query<DbType>

  public fun <T : Any> getAllForEvent(eventId: String?, mapper: (
    id: String,
    eventId: String?,
    name: String?,
    sortOrder: Int?,
    color: String?
  ) -> T): Query<T>

  public fun insertOrReplace(DbType: DbType): Unit

  public fun deleteAllForEvent(eventId: String?): Unit
}
