/*
 * Stores the fields of an event's registration form, keyed by field id and eventId together. The
 * type and length of each field are read back along with its required and enabled flags as Long?
 * and Boolean?.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface RegistrationFieldsQueries : Transacter {
  public fun <T : Any> getAllForEvent(eventId: String, mapper: (
    id: String,
    eventId: String,
    name: String?,
    type: String?,
    length: Long?,
    required: Boolean?,
    enabled: Boolean?
  ) -> T): Query<T>

  public fun getAllForEvent(eventId: String): Query<DbRegistrationFields>

  public fun insert(fields: DbRegistrationFields): Unit

  public fun deleteAllForEvent(eventId: String): Unit
}
