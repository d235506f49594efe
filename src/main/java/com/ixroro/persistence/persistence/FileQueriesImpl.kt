/*
 * Reads and writes rows of the DbFile table through a SqlDriver, turning each row's sessionId,
 * name and path columns into a DbFile or into a type built by a caller's mapper. Each read method
 * returns a Query subclass whose execute runs its SELECT and which is linked to one of four lists.
 * insert and deleteAllForSessions write first, then call notifyQueries with all four lists joined,
 * so every file query is told to re-run after any write.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbFile
import com.ixroro.persistence.FileQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class FileQueriesImpl(private val database: DatabaseImpl, private val driver: SqlDriver) :
    TransacterImpl(driver), FileQueries {
  /**
   * The Query base holds its listening queries in one of these lists; copyOnWriteList lets
   * notifyQueries walk a list while listeners are added or removed.
   */
  internal val getByName: MutableList<Query<*>> = copyOnWriteList()

  internal val getByPath: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllForSession: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllForSessions: MutableList<Query<*>> = copyOnWriteList()

  /**
   * SELECT * feeds the mapper by column position, so the table must keep sessionId, name, path
   * order; a row with a null path throws at the !! assertion.
   */
  override fun <T : Any> getByName(name: String?, mapper: (
    sessionId: String?,
    name: String?,
    path: String
  ) -> T): Query<T> = GetByNameQuery(name) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2)!!
    )
  }

  /**
   * The default overload only wraps the three columns in a DbFile.
   */
  override fun getByName(name: String?): Query<DbFile> = getByName(name) {
      sessionId, name_, path -> DbFile(sessionId, name_, path)
  }

  override fun <T : Any> getByPath(path: String, mapper: (
    sessionId: String?,
    name: String?,
    path: String
  ) -> T): Query<T> = GetByPathQuery(path) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2)!!
    )
  }

  override fun getByPath(path: String): Query<DbFile> = getByPath(path) {
      sessionId, name, path_ -> DbFile(sessionId, name, path_)
  }

  override fun <T : Any> getAllForSession(sessionId: String?, mapper: (
    sessionId: String?,
    name: String?,
    path: String
  ) -> T): Query<T> = GetAllForSessionQuery(sessionId) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2)!!
    )
  }

  override fun getAllForSession(sessionId: String?): Query<DbFile> =
      getAllForSession(sessionId) {
          sessionId_, name, path -> DbFile(sessionId_, name, path)
  }

  override fun <T : Any> getAllForSessions(sessionIds: Collection<String>, mapper: (
    sessionId: String?,
    name: String?,
    path: String
  ) -> T): Query<T> = GetAllForSessionsQuery(sessionIds) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2)!!
    )
  }

  override fun getAllForSessions(sessionIds: Collection<String>): Query<DbFile> =
    getAllForSessions(sessionIds) {
        sessionId, name, path -> DbFile(sessionId, name, path)
    }

  /**
   * Under SQLite's INSERT OR REPLACE, a row that clashes on a unique key is replaced instead of
   * failing.
   */
  override fun insert(file: DbFile) {
    // A non-null identifier lets the driver cache the prepared statement, since this SQL text
    // never changes.
    driver.execute(-1201604606, """
        |INSERT OR REPLACE INTO DbFile(
        |  sessionId,
        |  name,
        |  path
        |)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(1, file.sessionId)
          bindString(2, file.name)
          bindString(3, file.path)
        }
    // The notification runs only after execute returns, so listeners re-query data that already
    // holds the new row.
    notifyQueries(-1201604606) { database.fileQueries.getByName + database.fileQueries.getByPath + database.fileQueries.getAllForSession + database.fileQueries.getAllForSessions}
  }

  override fun deleteAllForSessions(sessionIds: Collection<String>) {
    // createArguments gives one placeholder per id, e.g. three ids give a three-slot list bound to
    // indexes 1 to 3.
    val sessionIdsIndexes = createArguments(count = sessionIds.size)
    // The identifier is null because the SQL text changes with the number of ids, so one cached
    // statement can't serve every call.
    driver.execute(null, """DELETE FROM DbFile WHERE sessionId IN $sessionIdsIndexes""", sessionIds.size) {
          sessionIds.forEachIndexed { index, sessionId -> bindString(index + 1, sessionId)}
        }
    notifyQueries(1764213817) { database.fileQueries.getByName + database.fileQueries.getByPath + database.fileQueries.getAllForSession + database.fileQueries.getAllForSessions}
  }

  private inner class GetByNameQuery<out T : Any>(public val name: String?, mapper: (SqlCursor) ->
      T) : Query<T>(getByName, mapper) {
    // A null name must be matched with IS, since "= NULL" never matches
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbFile WHERE name ${ if (name == null) "IS" else "=" } ?""",
        1) {
      // A null name binds SQL NULL, which pairs with the IS form chosen above.
      bindString(1, name)
    }

    override fun toString(): String = "file.sq:getByName"
  }

  private inner class GetByPathQuery<out T : Any>(public val path: String, mapper: (SqlCursor) ->
      T) : Query<T>(getByPath, mapper) {
    /**
     * path is non-null, so the text is fixed and can use a cached identifier.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-2039882199, """SELECT * FROM DbFile WHERE path = ?""", 1) {
      bindString(1, path)
    }

    override fun toString(): String = "file.sq:getByPath"
  }

  private inner class GetAllForSessionQuery<out T : Any>(public val sessionId: String?, mapper: (SqlCursor) ->
      T) : Query<T>(getAllForSession, mapper) {
    /**
     * A null sessionId needs IS, as in GetByNameQuery; the text then differs by case, so no
     * identifier is cached.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbFile WHERE sessionId ${ if (sessionId == null) "IS" else "=" } ?""", 1) {
      bindString(1, sessionId)
    }

    override fun toString(): String = "file.sq:getAllForSession"
  }

  private inner class GetAllForSessionsQuery<out T : Any>(public val sessionIds: Collection<String>, mapper: (SqlCursor)
      -> T) : Query<T>(getAllForSessions, mapper) {
    override fun execute(): SqlCursor {
      // The placeholders are rebuilt on each execute, so a re-run after a notification uses the
      // collection's current size.
      val sessionIdsIndexes = createArguments(count = sessionIds.size)
      return driver.executeQuery(null, """SELECT * FROM DbFile WHERE sessionId IN $sessionIdsIndexes""", sessionIds.size) {
         sessionIds.forEachIndexed { index, sessionId -> bindString(index + 1, sessionId)}
        }
    }

    override fun toString(): String = "file.sq:getAllForSessions"
  }
}
