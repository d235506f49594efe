/*
 * Records which person holds which role in which session of which event. Every column is required
 * and the four are unique together, so one person can hold several roles in a session but each
 * only once. The queries slice these rows by person, session, event and role. Some return a single
 * column as strings, some return whole rows, and some return (personId, role) pairs.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface PersonRoleQueries : Transacter {
  public fun <T : Any> getAllForPersons(personIds: Collection<String>, mapper: (
    eventId: String,
    sessionId: String,
    personId: String,
    role: String
  ) -> T): Query<T>

  public fun getAllForPersons(personIds: Collection<String>): Query<DbPersonRole>

  /**
   * Spans every event, unlike getAllSessionIdsForPersonForEvent, which narrows to one.
   */
  public fun getAllSessionIdsForPerson(personId: String): Query<String>

  /**
   * Takes eventId first, then personId; both are String, so swapped arguments still compile.
   */
  public fun getAllSessionIdsForPersonForEvent(eventId: String, personId: String): Query<String>

  public fun getAllPersonIdsForEvent(eventId: String): Query<String>

  public fun getAllPersonIdsForRoleForEvent(eventId: String, role: String): Query<String>

  public fun getAllPersonIdsForSession(sessionId: String): Query<String>

  public fun getAllPersonIdsForRoleForSession(sessionId: String, role: String): Query<String>

  public fun getAllRolesForPersonForEvent(eventId: String, personId: String): Query<String>

  /**
   * Each result is a (personId, role) pair, so a person with two roles in the event gives two
   * pairs.
   */
  public fun <T : Any> getAllRolesForPeopleForEvent(
    eventId: String,
    personIds: Collection<String>,
    mapper: (personId: String, role: String) -> T
  ): Query<T>

  public fun getAllRolesForPeopleForEvent(eventId: String, personIds: Collection<String>):
      Query<GetAllRolesForPeopleForEvent>

  public fun <T : Any> getAllRolesForPeopleForSession(sessionId: String, mapper: (personId: String,
      role: String) -> T): Query<T>

  public fun getAllRolesForPeopleForSession(sessionId: String): Query<GetAllRolesForPeopleForSession>

  public fun <T : Any> getAllRolesForSessions(sessionIds: Collection<String>, mapper: (
    eventId: String,
    sessionId: String,
    personId: String,
    role: String
  ) -> T): Query<T>

  public fun getAllRolesForSessions(sessionIds: Collection<String>): Query<DbPersonRole>

  /**
   * Takes personId before sessionId, the reverse of most methods here; both are String, so a swap
   * compiles and silently matches nothing.
   */
  public fun getAllRolesForPersonForSession(personId: String, sessionId: String): Query<String>

  public fun <T : Any> getAllForEvent(eventId: String, mapper: (
    eventId: String,
    sessionId: String,
    personId: String,
    role: String
  ) -> T): Query<T>

  public fun getAllForEvent(eventId: String): Query<DbPersonRole>

  public fun <T : Any> getAllForSession(sessionId: String, mapper: (
    eventId: String,
    sessionId: String,
    personId: String,
    role: String
  ) -> T): Query<T>

  public fun getAllForSession(sessionId: String): Query<DbPersonRole>

  /**
   * limit is passed as a Long, together with the event and role that select the rows.
   */
  public fun <T : Any> getAllForRoleForEvent(
    eventId: String,
    role: String,
    limit: Long,
    mapper: (
      eventId: String,
      sessionId: String,
      personId: String,
      role: String
    ) -> T
  ): Query<T>

  public fun getAllForRoleForEvent(
    eventId: String,
    role: String,
    limit: Long
  ): Query<DbPersonRole>

  /**
   * Takes sessionId, personId and role in that order, then limit.
   */
  public fun getAllPersonIdForPersonForRoleForSession(
    sessionId: String,
    personId: String,
    role: String,
    limit: Long
  ): Query<String>

  /**
   * The table's UNIQUE constraint spans all four columns, so repeating a stored row cannot add a
   * second copy.
   */
  public fun insertPersonRole(DbPersonRole: DbPersonRole): Unit

  public fun deleteAllForEvent(eventId: String): Unit

  /**
   * Takes personIds before eventId, while deleteAllForPeopleForRoleForEvent takes eventId first;
   * their types differ, so the compiler catches a swap here.
   */
  public fun deleteAllForPeopleForEvent(personIds: Collection<String>, eventId: String): Unit

  public fun deleteAllForPeopleForRoleForEvent(
    eventId: String,
    personIds: Collection<String>,
    role: String
  ): Unit

  /**
   * sessionId, personId and role are all String, so argument order is checked by no one but the
   * caller.
   */
  public fun deleteForPersonForRoleForSession(
    sessionId: String,
    personId: String,
    role: String
  ): Unit
}
