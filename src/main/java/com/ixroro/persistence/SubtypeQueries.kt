/*
 * Stores subtype names under a type within an event. Rows have no id; (eventId, typeId, name) is
 * unique, so a name recurs only under another type or event. Reads select by type and event, by
 * event, or by type.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface SubtypeQueries : Transacter {
  public fun <T : Any> getForTypeForEvent(
    eventId: String?,
    typeId: String?,
    mapper: (
      eventId: String?,
      typeId: String?,
      name: String?
    ) -> T
  ): Query<T>

  public fun getForTypeForEvent(eventId: String?, typeId: String?): Query<DbSubtype>

  public fun <T : Any> getAllForEvent(eventId: String?, mapper: (
    eventId: String?,
    typeId: String?,
    name: String?
  ) -> T): Query<T>

  public fun getAllForEvent(eventId: String?): Query<DbSubtype>

  /**
   * Takes no event, so a typeId shared by several events returns the subtypes of all of them.
   */
  public fun <T : Any> getAllForType(typeId: String?, mapper: (
    eventId: String?,
    typeId: String?,
    name: String?
  ) -> T): Query<T>

  public fun getAllForType(typeId: String?): Query<DbSubtype>

  public fun insertOrReplace(DbSubtype: DbSubtype): Unit

  public fun deleteAllForEvent(eventId: String?): Unit
}
