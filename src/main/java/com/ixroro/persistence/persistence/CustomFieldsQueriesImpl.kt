/*
 * Serves the DbCustomField table through SQLDelight: three read methods return Query objects, and
 * insert and deleteAllForSessions write rows. Each Query subclass registers with one of the three
 * copy-on-write listener lists declared first, and its execute runs fresh SQL every time it is
 * evaluated. Both write methods call notifyQueries with all three lists, so any live read query is
 * told to re-run after a change. Row mapping is positional: every mapper reads cursor columns 0 to
 * 3 as eventId, sessionId, name and value.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.CustomFieldsQueries
import com.ixroro.persistence.DbCustomField
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class CustomFieldsQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), CustomFieldsQueries {
  /**
   * Listeners of queries built by getAllForEvent; each query passes this list to its Query
   * superclass, and notifyQueries walks it after writes.
   */
  internal val getAllForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllforSession: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllForSessions: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns are read by index from SELECT *, so this mapping depends on the table's column order
   * matching eventId, sessionId, name, value.
   */
  override fun <T : Any> getAllForEvent(eventId: String?, mapper: (
    eventId: String?,
    sessionId: String?,
    name: String?,
    value_: String?
  ) -> T): Query<T> = GetAllForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  /**
   * Delegates to the generic overload, turning each row straight into a DbCustomField.
   */
  override fun getAllForEvent(eventId: String?): Query<DbCustomField> = getAllForEvent(eventId) {
      eventId, sessionId, name, value_ ->
    DbCustomField(
      eventId,
      sessionId,
      name,
      value_
    )
  }

  override fun <T : Any> getAllforSession(sessionId: String?, mapper: (
    eventId: String?,
    sessionId: String?,
    name: String?,
    value_: String?
  ) -> T): Query<T> = GetAllforSessionQuery(sessionId) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  /**
   * The lambda parameter is named sessionId_ so it does not shadow the method's sessionId
   * argument.
   */
  override fun getAllforSession(sessionId: String?): Query<DbCustomField> = getAllforSession(sessionId) {
      eventId, sessionId_, name, value_ ->
    DbCustomField(
      eventId,
      sessionId_,
      name,
      value_
    )
  }

  override fun <T : Any> getAllForSessions(sessionIds: Collection<String>, mapper: (
    eventId: String?,
    sessionId: String?,
    name: String?,
    value_: String?
  ) -> T): Query<T> = GetAllForSessionsQuery(sessionIds) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  override fun getAllForSessions(sessionIds: Collection<String>): Query<DbCustomField> = getAllForSessions(sessionIds) {
      eventId, sessionId, name, value_ ->
    DbCustomField(
      eventId,
      sessionId,
      name,
      value_
    )
  }

  /**
   * OR IGNORE means a row that breaks a table constraint is dropped silently instead of throwing,
   * and no listener sees a difference.
   */
  override fun insert(DbCustomField: DbCustomField) {
    driver.execute(941660048, """
        |INSERT OR IGNORE INTO DbCustomField(
        |  eventId,
        |  sessionId,
        |  name,
        |  value
        |)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(1, DbCustomField.eventId)
          bindString(2, DbCustomField.sessionId)
          bindString(3, DbCustomField.name)
          bindString(4, DbCustomField.value)
        }
    // All three lists are notified because a new row may match any open query, whether it was
    // opened by event, by one session or by several sessions.
    notifyQueries(941660048, { database.customFieldsQueries.getAllForEvent +
        database.customFieldsQueries.getAllforSession + database.customFieldsQueries.getAllForSessions })
  }

  override fun deleteAllForSessions(sessionIds: Collection<String>) {
    // Builds one placeholder per id, e.g. three ids give "(?, ?, ?)", so the IN list matches the
    // bound arguments.
    val sessionIdsIndexes = createArguments(count = sessionIds.size)
    // The identifier is null because the SQL text changes with the number of ids, so one fixed
    // statement key could not serve every size.
    driver.execute(null, "DELETE FROM DbCustomField WHERE sessionId IN $sessionIdsIndexes", sessionIds.size) {
        // Bind positions are 1-based, hence index + 1.
        sessionIds.forEachIndexed { index, sessionId ->
          bindString(index + 1, sessionId)
        }
    }
    notifyQueries(224006983, { database.customFieldsQueries.getAllForEvent +
        database.customFieldsQueries.getAllforSession + database.customFieldsQueries.getAllForSessions })
  }

  /**
   * The query keeps eventId, so every re-execution after a notification uses the same filter.
   */
  private inner class GetAllForEventQuery<out T : Any>(@JvmField val eventId: String?, mapper: (
    SqlCursor
  ) -> T) : Query<T>(getAllForEvent, mapper) {
    // A NULL id only matches with IS, not with =
    override fun execute(): SqlCursor = driver.executeQuery(null,
        """SELECT * FROM DbCustomField WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
          bindString(1, eventId)
        }

    override fun toString(): String = "customFields.sq:getAllForEvent"
  }

  private inner class GetAllforSessionQuery<out T : Any>(@JvmField val sessionId: String?, mapper: (
    SqlCursor
  ) -> T) : Query<T>(getAllforSession, mapper) {
    // A NULL id only matches with IS, not with =
    override fun execute(): SqlCursor = driver.executeQuery(null,
        """SELECT * FROM DbCustomField WHERE sessionId ${ if (sessionId == null) "IS" else "=" } ?""", 1) {
          bindString(1, sessionId)
        }

    override fun toString(): String = "customFields.sq:getAllforSession"
  }

  private inner class GetAllForSessionsQuery<out T : Any>(@JvmField val sessionIds: Collection<String>, mapper: (
    SqlCursor
  ) -> T) : Query<T>(getAllForSessions, mapper) {
    /**
     * Placeholders are rebuilt on each execute from the stored collection, so the SQL always
     * matches the current sessionIds size.
     */
    override fun execute(): SqlCursor {
      val sessionIdsIndexes = createArguments(count = sessionIds.size)
      return driver.executeQuery(null, """SELECT * FROM DbCustomField WHERE sessionId IN $sessionIdsIndexes""",
          sessionIds.size) {
            sessionIds.forEachIndexed { index, sessionId ->
              bindString(index + 1, sessionId)
            }
          }
    }

    override fun toString(): String = "customFields.sq:getAllForSessions"
  }
}
