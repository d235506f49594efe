/*
 * SQLDelight access to the cached custom page, one row per event: read it, replace it whole or
 * delete it. Reads return a Query to execute or observe.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface CustomPageQueries : Transacter {
  public fun <T : Any> getCustomPageForEvent(eventId: String, mapper: (
    eventId: String,
    status: String?,
    caption: String?,
    content: String?
  ) -> T): Query<T>

  public fun getCustomPageForEvent(eventId: String): Query<DbCustomPage>

  public fun insertOrReplace(page: DbCustomPage): Unit

  public fun deleteForEvent(eventId: String): Unit
}
