/*
 * Holds the current event and user in DbUserPreference rows keyed by id. The two getters each
 * return one column wrapped in its own result type, and count returns the number of stored rows.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface UserPreferenceQueries : Transacter {
  public fun getCurrentEventId(): Query<GetCurrentEventId>

  public fun getCurrentUserId(): Query<GetCurrentUserId>

  public fun count(): Query<Long>

  public fun insertOrReplace(DbUserPreference: DbUserPreference): Unit

  /**
   * Partial update of the row with this id: a null argument keeps the stored value of its column.
   */
  public fun update(
    id: String,
    currentEventId: String?,
    currentUserId: String?
  ): Unit

  public fun delete(): Unit
}
