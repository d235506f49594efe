/*
 * Holds (type, value) pairs per session in DbSessionType, a table laid out like DbSessionFilter.
 * The mapper's value_ receives the value column, and the three columns are unique together, so a
 * fully filled pair is stored once per session.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface SessionTypeQueries : Transacter {
  public fun <T : Any> getAllForSession(sessionId: String?, mapper: (
    sessionId: String?,
    type: String?,
    value_: String?
  ) -> T): Query<T>

  public fun getAllForSession(sessionId: String?): Query<DbSessionType>

  public fun <T : Any> getAllForSessions(sessionIds: Collection<String>, mapper: (
    sessionId: String?,
    type: String?,
    value_: String?
  ) -> T): Query<T>

  public fun getAllForSessions(sessionIds: Collection<String>): Query<DbSessionType>

  public fun insert(DbSessionType: DbSessionType): Unit

  public fun deleteAllForSessions(sessionIds: Collection<String>): Unit
}
