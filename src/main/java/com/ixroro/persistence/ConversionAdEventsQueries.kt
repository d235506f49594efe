/*
 * SQLDelight queries over stored conversion ad events: read them by event id and insert one row.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface ConversionAdEventsQueries : Transacter {
  public fun get(eventId: String): Query<String>

  public fun insert(DbConversionAdEvents: DbConversionAdEvents): Unit
}
