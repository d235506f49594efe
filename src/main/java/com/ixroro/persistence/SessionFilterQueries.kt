/*
 * Tags sessions with (type, value) pairs and reads them back for one session or a batch. The
 * mapper's third argument value_ receives the table's value column. The three columns are unique
 * together, so a session holds a fully filled pair only once.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface SessionFilterQueries : Transacter {
  public fun <T : Any> getAllForSession(sessionId: String?, mapper: (
    sessionId: String?,
    type: String?,
    value_: String?
  ) -> T): Query<T>

  public fun getAllForSession(sessionId: String?): Query<DbSessionFilter>

  public fun <T : Any> getAllForSessions(sessionIds: Collection<String>, mapper: (
    sessionId: String?,
    type: String?,
    value_: String?
  ) -> T): Query<T>

  public fun getAllForSessions(sessionIds: Collection<String>): Query<DbSessionFilter>

  public fun insert(DbSessionFilter: DbSessionFilter): Unit

  public fun deleteAllForSessions(sessionIds: Collection<String>): Unit
}
