/*
 * Keeps the points placed on an event's maps, each tied to a required session, event and map type,
 * with an optional name, title and coordinates. Reads select by event and map type or by event and
 * session.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface MapFeatureQueries : Transacter {
  public fun <T : Any> getFeaturesForEventForType(
    eventId: String,
    mapType: String,
    mapper: (
      sessionId: String,
      eventId: String,
      mapType: String,
      name: String?,
      title: String?,
      latitude: Double?,
      longitude: Double?
    ) -> T
  ): Query<T>

  public fun getFeaturesForEventForType(eventId: String, mapType: String): Query<DbMapFeature>

  /**
   * Filters by event and session only, so a session's features are gathered across every map type.
   */
  public fun <T : Any> getFeaturesForSession(
    eventId: String,
    sessionId: String,
    mapper: (
      sessionId: String,
      eventId: String,
      mapType: String,
      name: String?,
      title: String?,
      latitude: Double?,
      longitude: Double?
    ) -> T
  ): Query<T>

  public fun getFeaturesForSession(eventId: String, sessionId: String): Query<DbMapFeature>

  /**
   * The table has no key or UNIQUE constraint, so each call adds a row even when an identical one
   * is already stored.
   */
  public fun insert(DbMapFeature: DbMapFeature): Unit

  public fun deleteForEvent(eventId: String): Unit

  public fun deleteForEventForType(eventId: String, mapType: String): Unit

  public fun deleteForSession(eventId: String, sessionId: String): Unit
}
