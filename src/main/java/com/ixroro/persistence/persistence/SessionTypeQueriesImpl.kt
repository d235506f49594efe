/*
 * Reads and writes rows of the DbSessionType table through an SQLDelight driver, turning each
 * row's three string columns into a caller's type or into DbSessionType. Reads return Query
 * objects whose listeners are kept in one of two lists. After an insert or a bulk delete, both
 * lists are notified so those queries run again. Statements over many ids build their placeholder
 * list at run time to match the collection size.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbSessionType
import com.ixroro.persistence.SessionTypeQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class SessionTypeQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SessionTypeQueries {
  /**
   * Listener list for single-session queries. Writes notify it together with the multi-session
   * list.
   */
  internal val getAllForSession: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllForSessions: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns 0 to 2 are taken as sessionId, type and value, which assumes SELECT * returns them in
   * that order.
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

  override fun getAllForSession(sessionId: String?): Query<DbSessionType> =
      getAllForSession(sessionId) { sessionId_, type, value_ ->
    DbSessionType(
      sessionId_,
      type,
      value_
    )
  }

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

  override fun getAllForSessions(sessionIds: Collection<String>): Query<DbSessionType> =
      getAllForSessions(sessionIds) { sessionId, type, value_ ->
    DbSessionType(
      sessionId,
      type,
      value_
    )
  }

  override fun insert(DbSessionType: DbSessionType) {
    // The insert's SQL text never changes, so it gets a fixed identifier, which lets the driver
    // reuse the prepared statement.
    driver.execute(-787272104, """
        |INSERT OR IGNORE INTO DbSessionType(
        |  sessionId,
        |  type,
        |  value
        |)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(1, DbSessionType.sessionId)
          bindString(2, DbSessionType.type)
          bindString(3, DbSessionType.value)
        }
    // Both lists are notified because a new row can change the results of either kind of query.
    notifyQueries(-787272104, {database.sessionTypeQueries.getAllForSession +
        database.sessionTypeQueries.getAllForSessions})
  }

  override fun deleteAllForSessions(sessionIds: Collection<String>) {
    // The placeholder text depends on the size, so three ids give "(?, ?, ?)" bound at indexes 1
    // to 3. Because the text varies, the statement identifier is null.
    val sessionIdsIndexes = createArguments(count = sessionIds.size)
    driver.execute(null, "DELETE FROM DbSessionType WHERE sessionId IN $sessionIdsIndexes", sessionIds.size) {
            sessionIds.forEachIndexed { index, sessionId ->
              bindString(index + 1, sessionId)
            }
          }
    notifyQueries(-629593073, {database.sessionTypeQueries.getAllForSession +
        database.sessionTypeQueries.getAllForSessions})
  }

  private inner class GetAllForSessionQuery<out T : Any>(
    @JvmField
    public val sessionId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForSession, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(null, """
        |SELECT * FROM DbSessionType WHERE sessionId ${ if (sessionId == null) "IS" else "=" } ?
        """.trimMargin(), 1) {
          bindString(1, sessionId)
        }

    override fun toString(): String = "sessionType.sq:getAllForSession"
  }

  private inner class GetAllForSessionsQuery<out T : Any>(
    @JvmField
    public val sessionIds: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForSessions, mapper) {
    /**
     * The placeholders are rebuilt on every run from the stored collection, so a re-run after a
     * notification uses the same ids.
     */
    override fun execute(): SqlCursor {
      val sessionIdsIndexes = createArguments(count = sessionIds.size)
      return driver.executeQuery(null, "SELECT * FROM DbSessionType WHERE sessionId IN $sessionIdsIndexes", sessionIds.size) {
          sessionIds.forEachIndexed { index, sessionId ->
            bindString(index + 1, sessionId)
          }
        }
    }

    override fun toString(): String = "sessionType.sq:getAllForSessions"
  }
}
