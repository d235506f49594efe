/*
 * Reads and writes rows of the DbPersonRole table, each linking an eventId, sessionId, personId
 * and role, through an SqlDriver, and tells live readers when rows change. Each read method wraps
 * a row mapper in a private Query subclass whose execute() builds the SQL, binds the arguments and
 * returns a cursor; the Query is tied to one of the copy-on-write lists held as fields. Each write
 * method runs its statement with driver.execute and then calls notifyQueries with all sixteen
 * lists, reached through database.personRoleQueries, so every watched query on this table is told
 * to re-run. Overloads without a mapper pass to the generic overload a mapper that builds
 * DbPersonRole or a two-column row type.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbPersonRole
import com.ixroro.persistence.GetAllRolesForPeopleForEvent
import com.ixroro.persistence.GetAllRolesForPeopleForSession
import com.ixroro.persistence.PersonRoleQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Takes the driver both for its own statements and for TransacterImpl, whose notifyQueries and
 * transaction handling the write methods rely on; database is used only to reach the listener
 * lists at notification time.
 */
internal class PersonRoleQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), PersonRoleQueries {
  /**
   * Each of these sixteen lists holds the live Query objects of one read kind. Each Query subclass
   * gets its list in the constructor, and every write notifies all sixteen, so a new read kind
   * needs both a list here and an entry in every notifyQueries block. A copy-on-write list lets a
   * notification iterate while queries add or remove themselves.
   */
  internal val getAllForPersons: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllSessionIdsForPerson: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllSessionIdsForPersonForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllPersonIdsForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllPersonIdsForRoleForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllPersonIdsForSession: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllPersonIdsForRoleForSession: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllRolesForPersonForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllRolesForPeopleForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllRolesForPeopleForSession: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllRolesForSessions: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllRolesForPersonForSession: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllForSession: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllForRoleForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllPersonIdForPersonForRoleForSession: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The mapper gets columns 0 to 3 in the order eventId, sessionId, personId, role, which assumes
   * SELECT * returns the table's columns in that order. Each !! throws if a column comes back
   * NULL.
   */
  override fun <T : Any> getAllForPersons(personIds: Collection<String>, mapper: (
    eventId: String,
    sessionId: String,
    personId: String,
    role: String
  ) -> T): Query<T> = GetAllForPersonsQuery(personIds) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!
    )
  }

  /**
   * Builds a DbPersonRole from the four columns in the same order the generic overload reads them,
   * so a reordering there changes these fields too.
   */
  override fun getAllForPersons(personIds: Collection<String>): Query<DbPersonRole> =
      getAllForPersons(personIds) { eventId, sessionId, personId, role ->
    DbPersonRole(
      eventId,
      sessionId,
      personId,
      role
    )
  }

  /**
   * The query uses SELECT DISTINCT, so a session in which the person holds several roles comes
   * back once.
   */
  override fun getAllSessionIdsForPerson(personId: String): Query<String> = GetAllSessionIdsForPersonQuery(personId) { cursor ->
    cursor.getString(0)!!
  }

  override fun getAllSessionIdsForPersonForEvent(eventId: String, personId: String): Query<String> = GetAllSessionIdsForPersonForEventQuery(eventId, personId) { cursor ->
    cursor.getString(0)!!
  }

  override fun getAllPersonIdsForEvent(eventId: String): Query<String> = GetAllPersonIdsForEventQuery(eventId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Returns each person with the given role in the event once, since the SQL is SELECT DISTINCT
   * personId.
   */
  override fun getAllPersonIdsForRoleForEvent(eventId: String, role: String): Query<String> =
      GetAllPersonIdsForRoleForEventQuery(eventId, role) { cursor ->
    cursor.getString(0)!!
  }

  override fun getAllPersonIdsForSession(sessionId: String): Query<String> = GetAllPersonIdsForSessionQuery(sessionId) { cursor ->
    cursor.getString(0)!!
  }

  override fun getAllPersonIdsForRoleForSession(sessionId: String, role: String): Query<String> =
      GetAllPersonIdsForRoleForSessionQuery(sessionId, role) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Unlike the person-id queries this SQL has no DISTINCT, so a role appears once per matching
   * row, for example once for each session of the event in which the person holds it.
   */
  override fun getAllRolesForPersonForEvent(eventId: String, personId: String): Query<String> =
      GetAllRolesForPersonForEventQuery(eventId, personId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Column 0 is personId and column 1 is role, matching SELECT DISTINCT personId, role; a person
   * with two roles yields two results.
   */
  override fun <T : Any> getAllRolesForPeopleForEvent(
    eventId: String,
    personIds: Collection<String>,
    mapper: (personId: String, role: String) -> T
  ): Query<T> = GetAllRolesForPeopleForEventQuery(eventId, personIds) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  override fun getAllRolesForPeopleForEvent(eventId: String, personIds: Collection<String>):
      Query<GetAllRolesForPeopleForEvent> = getAllRolesForPeopleForEvent(eventId, personIds) { personId, role ->
    GetAllRolesForPeopleForEvent(
      personId,
      role
    )
  }

  /**
   * Takes only a session id, not a list of people: every distinct person and role pair in the
   * session is returned.
   */
  override fun <T : Any> getAllRolesForPeopleForSession(sessionId: String, mapper: (personId:
      String, role: String) -> T): Query<T> = GetAllRolesForPeopleForSessionQuery(sessionId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  override fun getAllRolesForPeopleForSession(sessionId: String):
      Query<GetAllRolesForPeopleForSession> = getAllRolesForPeopleForSession(sessionId) { personId, role ->
    GetAllRolesForPeopleForSession(
      personId,
      role
    )
  }

  /**
   * Despite its name this returns full rows, all four columns, for every session id in the
   * collection, not just the roles.
   */
  override fun <T : Any> getAllRolesForSessions(
    sessionIds: Collection<String>,
    mapper: (
      eventId: String,
      sessionId: String,
      personId: String,
      role: String
    ) -> T
  ): Query<T> = GetAllRolesForSessionsQuery(sessionIds) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!
    )
  }

  override fun getAllRolesForSessions(sessionIds: Collection<String>): Query<DbPersonRole> =
      getAllRolesForSessions(sessionIds) { eventId, sessionId, personId, role ->
    DbPersonRole(
      eventId,
      sessionId,
      personId,
      role
    )
  }

  /**
   * Arguments are bound as personId first, then sessionId, matching the parameter order of this
   * method, which is the reverse of the order in getAllSessionIdsForPersonForEvent.
   */
  override fun getAllRolesForPersonForSession(personId: String, sessionId: String): Query<String> =
      GetAllRolesForPersonForSessionQuery(personId, sessionId) { cursor ->
    cursor.getString(0)!!
  }

  override fun <T : Any> getAllForEvent(eventId: String, mapper: (
    eventId: String,
    sessionId: String,
    personId: String,
    role: String
  ) -> T): Query<T> = GetAllForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!
    )
  }

  /**
   * The lambda's eventId is the row's column and shadows the parameter; both hold the same value,
   * because the SQL filters on eventId = ?.
   */
  override fun getAllForEvent(eventId: String): Query<DbPersonRole> = getAllForEvent(eventId) {
      eventId, sessionId, personId, role ->
    DbPersonRole(
      eventId,
      sessionId,
      personId,
      role
    )
  }

  override fun <T : Any> getAllForSession(sessionId: String, mapper: (
    eventId: String,
    sessionId: String,
    personId: String,
    role: String
  ) -> T): Query<T> = GetAllForSessionQuery(sessionId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!
    )
  }

  /**
   * As in getAllForEvent, the lambda's sessionId shadows the parameter but equals it, because the
   * rows are filtered on sessionId.
   */
  override fun getAllForSession(sessionId: String): Query<DbPersonRole> = getAllForSession(sessionId) {
      eventId, sessionId, personId, role ->
    DbPersonRole(
      eventId,
      sessionId,
      personId,
      role
    )
  }

  /**
   * limit is bound as a Long into LIMIT ?, so at most that many rows come back; in SQLite a
   * negative limit means no upper bound. No ORDER BY is given, so which rows fall within the limit
   * is up to the database.
   */
  override fun <T : Any> getAllForRoleForEvent(
    eventId: String,
    role: String,
    limit: Long,
    mapper: (
      eventId: String,
      sessionId: String,
      personId: String,
      role: String
    ) -> T
  ): Query<T> = GetAllForRoleForEventQuery(eventId, role, limit) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!
    )
  }

  /**
   * The lambda names eventId_ and role_ keep the row values apart from the method's own eventId
   * and role parameters.
   */
  override fun getAllForRoleForEvent(
    eventId: String,
    role: String,
    limit: Long
  ): Query<DbPersonRole> = getAllForRoleForEvent(eventId, role, limit) { eventId_, sessionId,
      personId, role_ ->
    DbPersonRole(
      eventId_,
      sessionId,
      personId,
      role_
    )
  }

  /**
   * Every row returned has the given personId, so the result tells whether the session, person and
   * role link exists: with limit 1 it is either an empty list or a single personId.
   */
  override fun getAllPersonIdForPersonForRoleForSession(
    sessionId: String,
    personId: String,
    role: String,
    limit: Long
  ): Query<String> = GetAllPersonIdForPersonForRoleForSessionQuery(sessionId, personId, role,
      limit) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * INSERT OR IGNORE makes SQLite skip, without an error, a row that would break a unique or
   * primary key constraint of the table. The notification below still runs even when nothing was
   * inserted.
   */
  override fun insertPersonRole(DbPersonRole: DbPersonRole): Unit {
    // The number passed to execute lets the driver cache the prepared statement under it, so it
    // must stay unique to this SQL text; the 4 is the count of bound parameters.
    driver.execute(707726908, """
        |INSERT OR IGNORE INTO DbPersonRole(
        |  eventId,
        |  sessionId,
        |  personId,
        |  role
        |)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          // Bind indices start at 1 and follow the column list of the INSERT, so the fields are
          // bound in eventId, sessionId, personId, role order.
          bindString(1, DbPersonRole.eventId)
          bindString(2, DbPersonRole.sessionId)
          bindString(3, DbPersonRole.personId)
          bindString(4, DbPersonRole.role)
        }
    // The lambda is evaluated only when listeners are notified, and inside a transaction
    // TransacterImpl holds the notification until the transaction ends. Every one of the sixteen
    // lists is included, so any open read on this table is told to refresh, even one the insert
    // cannot affect.
    notifyQueries(707726908, {database.personRoleQueries.getAllForPersons +
        database.personRoleQueries.getAllSessionIdsForPerson +
        database.personRoleQueries.getAllSessionIdsForPersonForEvent +
        database.personRoleQueries.getAllPersonIdsForEvent +
        database.personRoleQueries.getAllPersonIdsForRoleForEvent +
        database.personRoleQueries.getAllPersonIdsForSession +
        database.personRoleQueries.getAllPersonIdsForRoleForSession +
        database.personRoleQueries.getAllRolesForPersonForEvent +
        database.personRoleQueries.getAllRolesForPeopleForEvent +
        database.personRoleQueries.getAllRolesForPeopleForSession +
        database.personRoleQueries.getAllRolesForSessions +
        database.personRoleQueries.getAllRolesForPersonForSession +
        database.personRoleQueries.getAllForEvent +
        database.personRoleQueries.getAllForSession +
        database.personRoleQueries.getAllForRoleForEvent +
        database.personRoleQueries.getAllPersonIdForPersonForRoleForSession})
  }

  /**
   * Removes every link of the event in one statement, across all its sessions, people and roles.
   */
  override fun deleteAllForEvent(eventId: String): Unit {
    driver.execute(-848727249, """DELETE FROM DbPersonRole WHERE eventId = ?""", 1) {
          bindString(1, eventId)
        }
    notifyQueries(-848727249, {database.personRoleQueries.getAllForPersons +
        database.personRoleQueries.getAllSessionIdsForPerson +
        database.personRoleQueries.getAllSessionIdsForPersonForEvent +
        database.personRoleQueries.getAllPersonIdsForEvent +
        database.personRoleQueries.getAllPersonIdsForRoleForEvent +
        database.personRoleQueries.getAllPersonIdsForSession +
        database.personRoleQueries.getAllPersonIdsForRoleForSession +
        database.personRoleQueries.getAllRolesForPersonForEvent +
        database.personRoleQueries.getAllRolesForPeopleForEvent +
        database.personRoleQueries.getAllRolesForPeopleForSession +
        database.personRoleQueries.getAllRolesForSessions +
        database.personRoleQueries.getAllRolesForPersonForSession +
        database.personRoleQueries.getAllForEvent +
        database.personRoleQueries.getAllForSession +
        database.personRoleQueries.getAllForRoleForEvent +
        database.personRoleQueries.getAllPersonIdForPersonForRoleForSession})
  }

  /**
   * The SQL text depends on how many ids are given, so no statement identifier is passed to
   * execute and nothing is cached. For three ids createArguments gives three placeholders: indices
   * 1 to 3 take the ids and index 4 takes eventId.
   */
  override fun deleteAllForPeopleForEvent(personIds: Collection<String>, eventId: String): Unit {
    val personIdsIndexes = createArguments(count = personIds.size)
    driver.execute(null, """DELETE FROM DbPersonRole WHERE personId IN $personIdsIndexes AND eventId = ?""", personIds.size + 1) {
          personIds.forEachIndexed { index, personIds_ ->
            bindString(index + 1, personIds_)
          }
          bindString(personIds.size + 1, eventId)
        }
    // The driver got a null identifier, yet notifyQueries still needs a number of its own, which
    // is used only for the notification.
    notifyQueries(1597504011, {database.personRoleQueries.getAllForPersons +
        database.personRoleQueries.getAllSessionIdsForPerson +
        database.personRoleQueries.getAllSessionIdsForPersonForEvent +
        database.personRoleQueries.getAllPersonIdsForEvent +
        database.personRoleQueries.getAllPersonIdsForRoleForEvent +
        database.personRoleQueries.getAllPersonIdsForSession +
        database.personRoleQueries.getAllPersonIdsForRoleForSession +
        database.personRoleQueries.getAllRolesForPersonForEvent +
        database.personRoleQueries.getAllRolesForPeopleForEvent +
        database.personRoleQueries.getAllRolesForPeopleForSession +
        database.personRoleQueries.getAllRolesForSessions +
        database.personRoleQueries.getAllRolesForPersonForSession +
        database.personRoleQueries.getAllForEvent +
        database.personRoleQueries.getAllForSession +
        database.personRoleQueries.getAllForRoleForEvent +
        database.personRoleQueries.getAllPersonIdForPersonForRoleForSession})
  }

  /**
   * Binds eventId first, then the ids, then role. For two ids eventId goes to index 1, the ids to
   * 2 and 3, and role to index 4, which is personIds.size + 2.
   */
  override fun deleteAllForPeopleForRoleForEvent(
    eventId: String,
    personIds: Collection<String>,
    role: String
  ): Unit {
    val personIdsIndexes = createArguments(count = personIds.size)
    driver.execute(null, """
        |DELETE FROM DbPersonRole
        |WHERE eventId = ?
        |AND personId IN $personIdsIndexes
        |AND role = ?
        """.trimMargin(), personIds.size + 2) {
          bindString(1, eventId)
          // The offset is 2, not 1, because index 1 already holds eventId.
          personIds.forEachIndexed { index, personIds_ ->
            bindString(index + 2, personIds_)
          }
          bindString(personIds.size + 2, role)
        }
    notifyQueries(-1766850218, {database.personRoleQueries.getAllForPersons +
        database.personRoleQueries.getAllSessionIdsForPerson +
        database.personRoleQueries.getAllSessionIdsForPersonForEvent +
        database.personRoleQueries.getAllPersonIdsForEvent +
        database.personRoleQueries.getAllPersonIdsForRoleForEvent +
        database.personRoleQueries.getAllPersonIdsForSession +
        database.personRoleQueries.getAllPersonIdsForRoleForSession +
        database.personRoleQueries.getAllRolesForPersonForEvent +
        database.personRoleQueries.getAllRolesForPeopleForEvent +
        database.personRoleQueries.getAllRolesForPeopleForSession +
        database.personRoleQueries.getAllRolesForSessions +
        database.personRoleQueries.getAllRolesForPersonForSession +
        database.personRoleQueries.getAllForEvent +
        database.personRoleQueries.getAllForSession +
        database.personRoleQueries.getAllForRoleForEvent +
        database.personRoleQueries.getAllPersonIdForPersonForRoleForSession})
  }

  /**
   * All three columns must match, so only that exact link is removed; the person's other roles in
   * the session and the same role in other sessions stay.
   */
  override fun deleteForPersonForRoleForSession(
    sessionId: String,
    personId: String,
    role: String
  ): Unit {
    driver.execute(-2098304719, """
        |DELETE FROM DbPersonRole
        |WHERE sessionId = ?
        |AND personId = ?
        |AND role = ?
        """.trimMargin(), 3) {
          bindString(1, sessionId)
          bindString(2, personId)
          bindString(3, role)
        }
    notifyQueries(-2098304719, {database.personRoleQueries.getAllForPersons +
        database.personRoleQueries.getAllSessionIdsForPerson +
        database.personRoleQueries.getAllSessionIdsForPersonForEvent +
        database.personRoleQueries.getAllPersonIdsForEvent +
        database.personRoleQueries.getAllPersonIdsForRoleForEvent +
        database.personRoleQueries.getAllPersonIdsForSession +
        database.personRoleQueries.getAllPersonIdsForRoleForSession +
        database.personRoleQueries.getAllRolesForPersonForEvent +
        database.personRoleQueries.getAllRolesForPeopleForEvent +
        database.personRoleQueries.getAllRolesForPeopleForSession +
        database.personRoleQueries.getAllRolesForSessions +
        database.personRoleQueries.getAllRolesForPersonForSession +
        database.personRoleQueries.getAllForEvent +
        database.personRoleQueries.getAllForSession +
        database.personRoleQueries.getAllForRoleForEvent +
        database.personRoleQueries.getAllPersonIdForPersonForRoleForSession})
  }

  /**
   * Keeps personIds so execute() can rebuild the placeholder list on each run; a re-run after a
   * notification binds the same ids again.
   */
  private inner class GetAllForPersonsQuery<out T : Any>(
    @JvmField val personIds: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForPersons, mapper) {
    /**
     * Placeholders are rebuilt on every call and the identifier is null, because the SQL varies
     * with the number of ids; indices run 1 to personIds.size.
     */
    override fun execute(): SqlCursor {
      val personIdsIndexes = createArguments(count = personIds.size)
      return driver.executeQuery(null, """SELECT * FROM DbPersonRole WHERE personId IN $personIdsIndexes""", personIds.size) {
              personIds.forEachIndexed { index, personIds_ ->
                bindString(index + 1, personIds_)
              }
            }
    }

    /**
     * The label names the source query file and query, which shows up when the Query is printed or
     * logged.
     */
    override fun toString(): String = "personRole.sq:getAllForPersons"
  }

  private inner class GetAllSessionIdsForPersonQuery<out T : Any>(
    @JvmField val personId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllSessionIdsForPerson, mapper) {
    /**
     * The identifier is a fixed number because this SQL text never changes, which lets the driver
     * reuse the prepared statement.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-339326791, """SELECT DISTINCT sessionId FROM DbPersonRole WHERE personId = ?""", 1) {
          bindString(1, personId)
        }

    override fun toString(): String = "personRole.sq:getAllSessionIdsForPerson"
  }

  private inner class GetAllSessionIdsForPersonForEventQuery<out T : Any>(
    @JvmField val eventId: String,
    @JvmField val personId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllSessionIdsForPersonForEvent, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1214541610, """SELECT DISTINCT sessionId FROM DbPersonRole WHERE eventId = ? AND personId = ?""", 2) {
          bindString(1, eventId)
          bindString(2, personId)
        }

    override fun toString(): String = "personRole.sq:getAllSessionIdsForPersonForEvent"
  }

  private inner class GetAllPersonIdsForEventQuery<out T : Any>(
    @JvmField val eventId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllPersonIdsForEvent, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(623282225, """SELECT DISTINCT personId FROM DbPersonRole WHERE eventId = ?""", 1) {
          bindString(1, eventId)
        }

    override fun toString(): String = "personRole.sq:getAllPersonIdsForEvent"
  }

  private inner class GetAllPersonIdsForRoleForEventQuery<out T : Any>(
    @JvmField val eventId: String,
    @JvmField val role: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllPersonIdsForRoleForEvent, mapper) {
    /**
     * Binding order eventId then role matches the placeholders in the WHERE clause; swapping them
     * would silently match no rows.
     */
    override fun execute(): SqlCursor = driver.executeQuery(995253360, """SELECT DISTINCT personId FROM DbPersonRole WHERE eventId = ? AND role = ?""", 2) {
          bindString(1, eventId)
          bindString(2, role)
        }

    override fun toString(): String = "personRole.sq:getAllPersonIdsForRoleForEvent"
  }

  private inner class GetAllPersonIdsForSessionQuery<out T : Any>(
    @JvmField val sessionId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllPersonIdsForSession, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1040289389, """SELECT DISTINCT personId FROM DbPersonRole WHERE sessionId = ?""", 1) {
          bindString(1, sessionId)
        }

    override fun toString(): String = "personRole.sq:getAllPersonIdsForSession"
  }

  private inner class GetAllPersonIdsForRoleForSessionQuery<out T : Any>(
    @JvmField val sessionId: String,
    @JvmField val role: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllPersonIdsForRoleForSession, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(2022264556, """SELECT DISTINCT personId FROM DbPersonRole WHERE sessionId = ? AND role = ?""", 2) {
          bindString(1, sessionId)
          bindString(2, role)
        }

    override fun toString(): String = "personRole.sq:getAllPersonIdsForRoleForSession"
  }

  private inner class GetAllRolesForPersonForEventQuery<out T : Any>(
    @JvmField val eventId: String,
    @JvmField val personId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllRolesForPersonForEvent, mapper) {
    /**
     * Returns one role per matching row, so the same role can repeat if the person holds it in
     * more than one session of the event.
     */
    override fun execute(): SqlCursor = driver.executeQuery(71418677, """SELECT role FROM DbPersonRole WHERE eventId = ? AND personId = ?""", 2) {
          bindString(1, eventId)
          bindString(2, personId)
        }

    override fun toString(): String = "personRole.sq:getAllRolesForPersonForEvent"
  }

  private inner class GetAllRolesForPeopleForEventQuery<out T : Any>(
    @JvmField val eventId: String,
    @JvmField val personIds: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllRolesForPeopleForEvent, mapper) {
    /**
     * eventId takes index 1 and the ids follow from index 2; for ids listed as a and b, a goes to
     * index 2 and b to index 3, giving personIds.size + 1 parameters in all.
     */
    override fun execute(): SqlCursor {
      val personIdsIndexes = createArguments(count = personIds.size)
      return driver.executeQuery(null, """SELECT DISTINCT personId, role FROM DbPersonRole WHERE eventId = ? AND personId IN $personIdsIndexes""", personIds.size + 1) {
              bindString(1, eventId)
              personIds.forEachIndexed { index, personIds_ ->
                bindString(index + 2, personIds_)
              }
            }
    }

    override fun toString(): String = "personRole.sq:getAllRolesForPeopleForEvent"
  }

  private inner class GetAllRolesForPeopleForSessionQuery<out T : Any>(
    @JvmField val sessionId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllRolesForPeopleForSession, mapper) {
    /**
     * DISTINCT over the pair of personId and role, so a person with two roles in the session
     * yields two rows.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-17273045, """SELECT DISTINCT personId, role FROM DbPersonRole WHERE sessionId = ?""", 1) {
          bindString(1, sessionId)
        }

    override fun toString(): String = "personRole.sq:getAllRolesForPeopleForSession"
  }

  private inner class GetAllRolesForSessionsQuery<out T : Any>(
    @JvmField val sessionIds: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllRolesForSessions, mapper) {
    /**
     * Each session id takes one placeholder starting at index 1; SELECT * returns all four
     * columns, which the caller's mapper reads by position.
     */
    override fun execute(): SqlCursor {
      val sessionIdsIndexes = createArguments(count = sessionIds.size)
      return driver.executeQuery(null, """SELECT * FROM DbPersonRole WHERE sessionId IN $sessionIdsIndexes""", sessionIds.size) {
              sessionIds.forEachIndexed { index, sessionIds_ ->
                bindString(index + 1, sessionIds_)
              }
            }
    }

    override fun toString(): String = "personRole.sq:getAllRolesForSessions"
  }

  private inner class GetAllRolesForPersonForSessionQuery<out T : Any>(
    @JvmField val personId: String,
    @JvmField val sessionId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllRolesForPersonForSession, mapper) {
    /**
     * The placeholder order is personId then sessionId, which matches the order in which the
     * fields are bound below.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1019602831, """SELECT role FROM DbPersonRole WHERE personId = ? AND sessionId = ?""", 2) {
          bindString(1, personId)
          bindString(2, sessionId)
        }

    override fun toString(): String = "personRole.sq:getAllRolesForPersonForSession"
  }

  private inner class GetAllForEventQuery<out T : Any>(
    @JvmField val eventId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForEvent, mapper) {
    /**
     * SELECT * feeds the four-column mapper of getAllForEvent, which reads columns 0 to 3 by
     * position.
     */
    override fun execute(): SqlCursor = driver.executeQuery(561074708, """SELECT * FROM DbPersonRole WHERE eventId = ?""", 1) {
          bindString(1, eventId)
        }

    override fun toString(): String = "personRole.sq:getAllForEvent"
  }

  private inner class GetAllForSessionQuery<out T : Any>(
    @JvmField val sessionId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForSession, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1388407696, """SELECT * FROM DbPersonRole WHERE sessionId = ?""", 1) {
          bindString(1, sessionId)
        }

    override fun toString(): String = "personRole.sq:getAllForSession"
  }

  private inner class GetAllForRoleForEventQuery<out T : Any>(
    @JvmField val eventId: String,
    @JvmField val role: String,
    @JvmField val limit: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForRoleForEvent, mapper) {
    /**
     * limit is bound with bindLong at index 3 because LIMIT takes an integer, while the other
     * arguments are strings.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1599193811, """
    |SELECT * FROM DbPersonRole
    |WHERE eventId = ?
    |AND role = ?
    |LIMIT ?
  """.trimMargin(), 3) {
          bindString(1, eventId)
          bindString(2, role)
          bindLong(3, limit)
        }

    override fun toString(): String = "personRole.sq:getAllForRoleForEvent"
  }

  private inner class GetAllPersonIdForPersonForRoleForSessionQuery<out T : Any>(
    @JvmField val sessionId: String,
    @JvmField val personId: String,
    @JvmField val role: String,
    @JvmField val limit: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllPersonIdForPersonForRoleForSession, mapper) {
    /**
     * All three of sessionId, personId and role are bound before the limit at index 4, in the
     * order of the WHERE clause.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1812473441, """
    |SELECT personId FROM DbPersonRole
    |WHERE sessionId = ?
    |AND personId = ?
    |AND role = ?
    |LIMIT ?
  """.trimMargin(), 4) {
          bindString(1, sessionId)
          bindString(2, personId)
          bindString(3, role)
          bindLong(4, limit)
        }

    override fun toString(): String = "personRole.sq:getAllPersonIdForPersonForRoleForSession"
  }
}
