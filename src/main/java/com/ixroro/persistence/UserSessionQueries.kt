/*
 * Records a user's status for sessions of an event. The table is unique on (userId, sessionId), so
 * a user has one status row per session, and eventId sits outside that key. Reads and deletes
 * select by user, event, session or a pair of them.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface UserSessionQueries : Transacter {
  public fun <T : Any> getAllForUserForEvent(
    userId: String?,
    eventId: String?,
    mapper: (userId: String?, eventId: String?, sessionId: String?, status: String?) -> T
  ): Query<T>

  public fun getAllForUserForEvent(userId: String?, eventId: String?): Query<DbUserSession>

  public fun <T : Any> getAllForUserForSession(
    userId: String?,
    sessionId: String?,
    mapper: (userId: String?, eventId: String?, sessionId: String?, status: String?) -> T
  ): Query<T>

  public fun getAllForUserForSession(userId: String?, sessionId: String?): Query<DbUserSession>

  public fun insertOrReplace(DbUserSession: DbUserSession): Unit

  public fun deleteAllForUser(userId: String?): Unit

  public fun deleteAllForEvent(eventId: String?): Unit

  /**
   * Takes eventId before userId, the reverse of getAllForUserForEvent; both are String?, so a swap
   * still compiles.
   */
  public fun deleteAllForUserForEvent(eventId: String?, userId: String?): Unit

  public fun deleteForSessionForUser(userId: String?, sessionId: String?): Unit
}
