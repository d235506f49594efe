/*
 * Reads and writes the DbFile rows that tie a file name and path to a session, for one session or
 * a set of them, or by name or path alone. Each read comes in two forms: one hands the columns
 * sessionId, name and path to a caller's mapper, and the other returns DbFile rows.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface FileQueries : Transacter {
  public fun <T : Any> getByName(name: String?, mapper: (
    sessionId: String?,
    name: String?,
    path: String
  ) -> T): Query<T>

  public fun getByName(name: String?): Query<DbFile>

  public fun <T : Any> getByPath(path: String, mapper: (
    sessionId: String?,
    name: String?,
    path: String
  ) -> T): Query<T>

  public fun getByPath(path: String): Query<DbFile>

  public fun <T : Any> getAllForSession(sessionId: String?, mapper: (
    sessionId: String?,
    name: String?,
    path: String
  ) -> T): Query<T>

  public fun getAllForSession(sessionId: String?): Query<DbFile>

  public fun <T : Any> getAllForSessions(sessionIds: Collection<String>, mapper: (
    sessionId: String?,
    name: String?,
    path: String
  ) -> T): Query<T>

  public fun getAllForSessions(sessionIds: Collection<String>): Query<DbFile>

  /**
   * The table is UNIQUE on (sessionId, path), so a path can sit under two sessions but only once
   * under the same non-null sessionId.
   */
  public fun insert(file: DbFile): Unit

  public fun deleteAllForSessions(sessionIds: Collection<String>): Unit
}
