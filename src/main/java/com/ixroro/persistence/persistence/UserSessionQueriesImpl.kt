/*
 * Reads and writes rows of the DbUserSession table through a SqlDriver. It exposes two filtered
 * selects as observable Query objects, alongside insert and delete operations. Each select builds
 * a private inner Query subclass that keeps its filter values, runs bound SQL in execute, and
 * belongs to one of two shared listener lists. Every write runs its statement and then passes both
 * lists to notifyQueries, so any live select of either kind is told that data changed. Rows reach
 * callers through a supplied mapper, or through overloads that build DbUserSession.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbUserSession
import com.ixroro.persistence.UserSessionQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class UserSessionQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), UserSessionQueries {
  /**
   * Listener list shared by every GetAllForUserForEventQuery; writes hand it to notifyQueries.
   */
  internal val getAllForUserForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllForUserForSession: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns are read by index 0 to 3 from SELECT *, so the mapper assumes the table's column order
   * is userId, eventId, sessionId, status.
   */
  public override fun <T : Any> getAllForUserForEvent(
    userId: String?,
    eventId: String?,
    mapper: (userId: String?, eventId: String?, sessionId: String?, status: String?) -> T
  ): Query<T> = GetAllForUserForEventQuery(userId, eventId) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  /**
   * Default overload: each row becomes a DbUserSession with fields in cursor order.
   */
  public override fun getAllForUserForEvent(userId: String?, eventId: String?): Query<DbUserSession>
      = getAllForUserForEvent(userId, eventId) { userId_, eventId_, sessionId, status ->
    DbUserSession(
      userId_,
      eventId_,
      sessionId,
      status
    )
  }

  public override fun <T : Any> getAllForUserForSession(
    userId: String?,
    sessionId: String?,
    mapper: (userId: String?, eventId: String?, sessionId: String?, status: String?) -> T
  ): Query<T> = GetAllForUserForSessionQuery(userId, sessionId) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public override fun getAllForUserForSession(userId: String?, sessionId: String?):
      Query<DbUserSession> = getAllForUserForSession(userId, sessionId) { userId_, eventId, sessionId_, status ->
    DbUserSession(
      userId_,
      eventId,
      sessionId_,
      status
    )
  }

  /**
   * INSERT OR REPLACE replaces an existing row whose key conflicts instead of failing; the table
   * definition decides which columns form that key.
   */
  public override fun insertOrReplace(DbUserSession: DbUserSession) {
    driver.execute(-1410959714, """
        |INSERT OR REPLACE INTO DbUserSession(
        | userId,
        | eventId,
        | sessionId,
        | status
        |)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(1, DbUserSession.userId)
          bindString(2, DbUserSession.eventId)
          bindString(3, DbUserSession.sessionId)
          bindString(4, DbUserSession.status)
        }
    // Both lists are notified because a new or replaced row could match either select's filter.
    notifyQueries(-1410959714, {database.userSessionQueries.getAllForUserForEvent + database.userSessionQueries.getAllForUserForSession})
  }

  public override fun deleteAllForUser(userId: String?) {
    // SQL treats NULL = NULL as not true, so the operator switches to IS for a null argument. For
    // example, userId null yields "WHERE userId IS ?" bound to NULL, which deletes rows whose
    // userId is null. The statement identifier is null rather than a number because the SQL text
    // changes with that choice.
    driver.execute(null, """DELETE FROM DbUserSession WHERE userId ${if (userId == null) "IS" else "="} ?""", 1) {
          bindString(1, userId)
        }
    notifyQueries(-1220694504, {database.userSessionQueries.getAllForUserForEvent + database.userSessionQueries.getAllForUserForSession})
  }

  public override fun deleteAllForEvent(eventId: String?) {
    driver.execute(null, """DELETE FROM DbUserSession WHERE eventId ${if (eventId == null) "IS" else "="} ?""", 1) {
          bindString(1, eventId)
        }
    notifyQueries(798489069, {database.userSessionQueries.getAllForUserForEvent + database.userSessionQueries.getAllForUserForSession})
  }

  public override fun deleteAllForUserForEvent(eventId: String?, userId: String?) {
    // Each argument gets its own IS-or-= switch, so four statement texts are possible. Arguments
    // are bound in SQL order, with eventId at index 1 and userId at index 2.
    driver.execute(null, """DELETE FROM DbUserSession WHERE eventId ${if (eventId == null) "IS" else "="} ? AND userId ${if (userId == null) "IS" else "="} ?""", 2) {
          bindString(1, eventId)
          bindString(2, userId)
        }
    notifyQueries(-1307834999, {database.userSessionQueries.getAllForUserForEvent + database.userSessionQueries.getAllForUserForSession})
  }

  public override fun deleteForSessionForUser(userId: String?, sessionId: String?) {
    // Deletes only rows matching both userId and sessionId, with the same null handling for each.
    driver.execute(null, """DELETE FROM DbUserSession WHERE userId ${if (userId == null) "IS" else "="} ? AND sessionId ${if (sessionId == null) "IS" else "="} ?""", 2) {
          bindString(1, userId)
          bindString(2, sessionId)
        }
    notifyQueries(-1281099902, {database.userSessionQueries.getAllForUserForEvent + database.userSessionQueries.getAllForUserForSession})
  }

  /**
   * Holds one userId and eventId pair and passes the getAllForUserForEvent list to Query, so
   * writes on this class can tell it to re-run.
   */
  private inner class GetAllForUserForEventQuery<out T : Any>(
    @JvmField
    public val userId: String?,
    @JvmField
    public val eventId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForUserForEvent, mapper) {
    /**
     * Runs again on each execute call with the stored filters. A null filter becomes IS so that it
     * matches rows whose column is null.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbUserSession WHERE userId ${ if (userId == null) "IS" else "=" } ? AND eventId ${ if (eventId == null) "IS" else "=" } ?""", 2) {
      bindString(1, userId)
      bindString(2, eventId)
    }

    public override fun toString(): String = "userSession.sq:getAllForUserForEvent"
  }

  /**
   * Same pattern as GetAllForUserForEventQuery, filtered by sessionId instead of eventId and
   * listed in getAllForUserForSession.
   */
  private inner class GetAllForUserForSessionQuery<out T : Any>(
    @JvmField
    public val userId: String?,
    @JvmField
    public val sessionId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForUserForSession, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbUserSession WHERE userId ${if (userId == null) "IS" else "="} ? AND sessionId ${if (sessionId == null) "IS" else "="} ?""", 2) {
      bindString(1, userId)
      bindString(2, sessionId)
    }

    public override fun toString(): String = "userSession.sq:getAllForUserForSession"
  }
}
