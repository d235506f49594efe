/*
 * SQLDelight access to session custom fields stored by event and session: read them for an event,
 * for one session or for many, insert rows, and delete them by session ids.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface CustomFieldsQueries : Transacter {
  /**
   * Each mapper overload hands over the row's columns so a caller can build its own type; the
   * plain overload returns DbCustomField rows.
   */
  public fun <T : Any> getAllForEvent(eventId: String?, mapper: (
    eventId: String?,
    sessionId: String?,
    name: String?,
    value_: String?
  ) -> T): Query<T>

  public fun getAllForEvent(eventId: String?): Query<DbCustomField>

  public fun <T : Any> getAllforSession(sessionId: String?, mapper: (
    eventId: String?,
    sessionId: String?,
    name: String?,
    value_: String?
  ) -> T): Query<T>

  public fun getAllforSession(sessionId: String?): Query<DbCustomField>

  public fun <T : Any> getAllForSessions(sessionIds: Collection<String>, mapper: (
    eventId: String?,
    sessionId: String?,
    name: String?,
    value_: String?
  ) -> T): Query<T>

  public fun getAllForSessions(sessionIds: Collection<String>): Query<DbCustomField>

  public fun insert(DbCustomField: DbCustomField): Unit

  public fun deleteAllForSessions(sessionIds: Collection<String>): Unit
}
