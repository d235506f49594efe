/*
 * Reads, inserts and deletes rows of the DbSessionFilter table through a SqlDriver. Each read
 * method wraps its SQL in a Query subclass whose execute runs the statement, and whose mapper
 * turns each cursor row's three string columns into the caller's type or a DbSessionFilter. The
 * two listener lists below hold the live queries of each kind. After a write, both lists go to
 * notifyQueries so those queries can re-run.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbSessionFilter
import com.ixroro.persistence.SessionFilterQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class SessionFilterQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SessionFilterQueries {
  /**
   * Listener list shared by every GetAllForSessionQuery through its Query base, and passed to
   * notifyQueries after each write.
   */
  internal val getAllForSession: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllForSessions: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns 0, 1 and 2 are read as sessionId, type and value, so this relies on SELECT * returning
   * them in that order.
   */
  override fun <T : Any> getAllForSession(sessionId: String?, mapper: (
    sessionId: String?,
    type: String?,
    value_: String?
  ) -> T): Query<T> = GetAllForSessionQuery(sessionId) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2)
    )
  }

  override fun getAllForSession(sessionId: String?): Query<DbSessionFilter> = getAllForSession(sessionId, { sessionId_, type, value_ ->
    DbSessionFilter(
      sessionId_,
      type,
      value_
    )
  })

  override fun <T : Any> getAllForSessions(sessionIds: Collection<String>, mapper: (
    sessionId: String?,
    type: String?,
    value_: String?
  ) -> T): Query<T> = GetAllForSessionsQuery(sessionIds) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2)
    )
  }

  override fun getAllForSessions(sessionIds: Collection<String>): Query<DbSessionFilter> = getAllForSessions(sessionIds, { sessionId_, type, value_ ->
    DbSessionFilter(
      sessionId_,
      type,
      value_
    )
  })

  override fun insert(DbSessionFilter: DbSessionFilter) {
    // OR IGNORE makes a row that breaks a table constraint get skipped without an error instead of
    // failing the call.
    driver.execute(-310090922, """
        |INSERT OR IGNORE INTO DbSessionFilter(
        |  sessionId,
        |  type,
        |  value
        |)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(1, DbSessionFilter.sessionId)
          bindString(2, DbSessionFilter.type)
          bindString(3, DbSessionFilter.value)
        }
    // Both lists are notified because the new row can appear in either kind of read query.
    notifyQueries(-310090922, { database.sessionFilterQueries.getAllForSession + database.sessionFilterQueries.getAllForSessions })
  }

  override fun deleteAllForSessions(sessionIds: Collection<String>) {
    // createArguments builds one placeholder per id, so three ids give "(?, ?, ?)".
    val sessionIdIndexes = createArguments(count = sessionIds.size)
    // The identifier is null because the SQL text changes with the number of ids.
    driver.execute(null, """DELETE FROM DbSessionFilter WHERE sessionId IN $sessionIdIndexes""", sessionIds.size) {
      // Bind positions start at 1, so the id at list index 0 binds to parameter 1.
      sessionIds.forEachIndexed { index, sessionId ->
          bindString(index + 1, sessionId)
      }}
    notifyQueries(-1770861427, { database.sessionFilterQueries.getAllForSession + database.sessionFilterQueries.getAllForSessions })
  }

  private inner class GetAllForSessionQuery<out T : Any>(
    val sessionId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForSession, mapper) {
    // A null id needs "IS" so that rows with a NULL sessionId match
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbSessionFilter WHERE sessionId ${ if (sessionId == null) "IS" else "=" } ?""", 1) {
      bindString(1, sessionId)
    }

    override fun toString(): String = "sessionFilter.sq:getAllForSession"
  }

  private inner class GetAllForSessionsQuery<out T : Any>(
    val sessionIds: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForSessions, mapper) {
    /**
     * Placeholders are rebuilt on each execute so the SQL always matches the current size of
     * sessionIds.
     */
    override fun execute(): SqlCursor {
      val sessionIdIndexes = createArguments(count = sessionIds.size)
      return driver.executeQuery(null, """SELECT * FROM DbSessionFilter WHERE sessionId IN $sessionIdIndexes""", sessionIds.size) {
        sessionIds.forEachIndexed { index, sessionId ->
            bindString(index + 1, sessionId)
        }}
    }

    override fun toString(): String = "sessionFilter.sq:getAllForSessions"
  }
}
