package com.ixroro.repositories.person.role

import com.ixroro.persistence.DbPersonRole
import com.ixroro.persistence.PersonRoleQueries
import com.ixroro.persistence.listenToChanges
import com.ixroro.repositories.DisposableRepository
import com.squareup.sqldelight.Query
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

/** Queries with more IDs than this are split into chunks of this size. */
internal const val MAX_SQL_PARAMETERS = 980

/** Repository for persistence operations on person roles. */
class PersonRoleRepository @Inject constructor(
    private val personRoleQueries: PersonRoleQueries
) : DisposableRepository {
    /**
     * One query and listener pair is appended here for each subscription to an observe method.
     */
    override val queriesWithListeners: MutableList<Pair<Query<Any>, Query.Listener>> = arrayListOf()

    /** Retrieves all person roles for the list of person IDs. */
    fun getAllForPeople(personIds: List<String>): Single<List<PersonRole>> =
        if (personIds.size > MAX_SQL_PARAMETERS) {
            // Lists longer than MAX_SQL_PARAMETERS run as one query per chunk, and the results are
            // concatenated. For example, 2000 IDs become chunks of 980, 980 and 40, so three
            // queries run. Lists of 980 or fewer IDs, including an empty list, take the
            // single-query branch.
            Observable.fromIterable(personIds.chunked(MAX_SQL_PARAMETERS))
                .flatMapSingle { chunkedIds ->
                    Single.fromCallable {
                        personRoleQueries.getAllForPersons(chunkedIds, ::dbPersonRoleToPersonRole)
                            .executeAsList()
                    }
                }
                .toList()
                .map { results -> results.flatten() }
        } else {
            // The query is deferred until subscription and runs on the subscribing thread.
            Single.fromCallable {
                personRoleQueries
                    .getAllForPersons(personIds, ::dbPersonRoleToPersonRole)
                    .executeAsList()
            }
        }

    /** Observes all person roles for the given event. */
    fun observeAllForEvent(eventId: String): Observable<List<PersonRole>> =
        Observable.create { emitter ->
            val query = personRoleQueries.getAllForEvent(
                eventId,
                ::dbPersonRoleToPersonRole
            )
            // The listener is registered before the first emission, so a change made after
            // registration still triggers a fresh emission. Every change re-runs the whole query
            // and emits the full list.
            queriesWithListeners.add(query to query.listenToChanges { emitter.onNext(query.executeAsList()) })
            emitter.onNext(query.executeAsList())
        }

    /** Retrieves all person roles for the given session. */
    fun getAllForSession(sessionId: String): Single<List<PersonRole>> =
        Single.fromCallable {
            personRoleQueries
                .getAllForSession(sessionId, ::dbPersonRoleToPersonRole)
                .executeAsList()
        }

    /** Observes all session IDs of the given person for the given event. */
    fun observeAllSessionIdsForPersonForEvent(
        eventId: String,
        personId: String
    ): Observable<List<String>> =
        Observable.create { emitter ->
            val query =
                personRoleQueries.getAllSessionIdsForPersonForEvent(eventId, personId)
            queriesWithListeners.add(
                query to query.listenToChanges { emitter.onNext(query.executeAsList()) }
            )
            emitter.onNext(query.executeAsList())
        }

    /** Retrieves all person IDs for the given event. */
    fun getAllPersonIdsForEvent(eventId: String): Single<List<String>> =
        Single.fromCallable { personRoleQueries.getAllPersonIdsForEvent(eventId).executeAsList() }

    /** Retrieves all person IDs for the given event and role. */
    fun getAllPersonIdsForRoleForEvent(
        eventId: String,
        role: String
    ): Single<List<String>> =
        Single.fromCallable {
            personRoleQueries.getAllPersonIdsForRoleForEvent(eventId, role).executeAsList()
        }

    /** Observes all person IDs for the given event and role. */
    fun observeAllPersonIdsForRoleForEvent(
        eventId: String,
        role: String
    ): Observable<List<String>> =
        Observable.create { emitter ->
            val query =
                personRoleQueries.getAllPersonIdsForRoleForEvent(eventId, role)
            queriesWithListeners.add(
                query to query.listenToChanges { emitter.onNext(query.executeAsList()) }
            )
            emitter.onNext(query.executeAsList())
        }

    /** Retrieves all person IDs for the given session. */
    fun getAllPersonIdsForSession(sessionId: String): Single<List<String>> =
        Single.fromCallable { personRoleQueries.getAllPersonIdsForSession(sessionId).executeAsList() }

    /** Observes all person IDs for the given session and role. */
    fun observeAllPersonIdsForRoleForSession(
        sessionId: String,
        role: String
    ): Observable<List<String>> =
        Observable.create { emitter ->
            val query =
                personRoleQueries.getAllPersonIdsForRoleForSession(sessionId, role)
            queriesWithListeners.add(
                query to query.listenToChanges { emitter.onNext(query.executeAsList()) }
            )
            emitter.onNext(query.executeAsList())
        }

    /** Retrieves up to [limit] person IDs for the given session, person and role. */
    fun getAllPersonIdsForPersonForRoleForSession(
        sessionId: String,
        personId: String,
        role: String,
        limit: Long = Long.MAX_VALUE
    ): Single<List<String>> =
        Single.fromCallable {
            // The default of Long.MAX_VALUE leaves the result effectively unbounded.
            personRoleQueries
                .getAllPersonIdForPersonForRoleForSession(sessionId, personId, role, limit)
                .executeAsList()
        }

    /** Observes all roles for the given person for the given event. */
    fun observeAllRolesForPersonForEvent(
        eventId: String,
        personId: String
    ): Observable<Set<String>> =
        Observable.create { emitter ->
            val query =
                personRoleQueries.getAllRolesForPersonForEvent(eventId, personId)
            // The conversion to a set collapses a role that the person holds in several sessions
            // into a single entry.
            queriesWithListeners.add(
                query to query.listenToChanges { emitter.onNext(query.executeAsList().toSet()) }
            )
            emitter.onNext(query.executeAsList().toSet())
        }

    /** Returns all roles for the given people for the given event. */
    fun getAllRolesForPeopleForEvent(
        eventId: String,
        personIds: List<String>
    ): Single<Map<String, Set<String>>> =
        if (personIds.size > MAX_SQL_PARAMETERS) {
            // Chunk results are flattened before grouping, so all rows for one person end up in a
            // single set, whichever chunk returned them.
            Observable.fromIterable(personIds.chunked(MAX_SQL_PARAMETERS))
                .flatMapSingle { chunkedIds ->
                    Single.fromCallable {
                        personRoleQueries.getAllRolesForPeopleForEvent(eventId, chunkedIds)
                            .executeAsList()
                    }
                }
                .toList()
                .map { results ->
                    results.flatten()
                        .groupBy({ it.personId }, { it.role })
                        .mapValues { it.value.toSet() }
                }
        } else {
            Single.fromCallable {
                // People with no matching rows are left out of the map rather than mapped to an
                // empty set. Duplicate roles collapse, so rows (p1,a), (p1,a), (p2,b) give
                // {p1=[a], p2=[b]}.
                personRoleQueries.getAllRolesForPeopleForEvent(eventId, personIds)
                    .executeAsList()
                    .groupBy({ it.personId }, { it.role })
                    .mapValues { it.value.toSet() }
            }
        }

    /** Returns all roles for the people for the given session. */
    fun getAllRolesForSession(sessionId: String): Single<Map<String, Set<String>>> =
        Single.fromCallable {
            personRoleQueries.getAllRolesForPeopleForSession(sessionId)
                .executeAsList()
                .groupBy({ it.personId }, { it.role })
                .mapValues { it.value.toSet() }
        }

    /** Returns all person roles for the given sessions. */
    fun getAllRolesForSessions(sessionIds: List<String>): Single<List<PersonRole>> =
        Single.fromCallable {
            personRoleQueries.getAllRolesForSessions(sessionIds, ::dbPersonRoleToPersonRole)
                .executeAsList()
        }

    /** Observes whether or not there is at least one person in the given role for the given event. */
    fun observeHasPersonInRoleForEvent(eventId: String, role: String): Observable<Boolean> =
        Observable.create<Boolean> { emitter ->
            val query = personRoleQueries.getAllForRoleForEvent(
                eventId,
                role,
                1
            )
            // With a limit of 1, at most one row is read. A Boolean is emitted on every table
            // change, even if the value has not changed.
            queriesWithListeners.add(
                query to query.listenToChanges { emitter.onNext(query.executeAsList().isNotEmpty()) }
            )
            emitter.onNext(query.executeAsList().isNotEmpty())
        }

    /** Saves the given person role and completes. */
    fun savePersonRole(personRole: PersonRole): Completable =
        Completable.fromCallable { personRoleQueries.insertPersonRole(personRole.toDbPersonRole()) }

    /** Saves the given person roles and completes. */
    fun savePersonRoles(personRoles: List<PersonRole>): Completable =
        Completable.fromCallable {
            // All inserts commit together. If one throws, the transaction is rolled back and the
            // error surfaces through the Completable.
            personRoleQueries.transaction {
                personRoles.forEach { personRole ->
                    personRoleQueries.insertPersonRole(personRole.toDbPersonRole())
                }
            }
        }

    /** Deletes all person roles data for the given event and completes. */
    fun deleteAllForEvent(eventId: String): Completable =
        Completable.fromCallable { personRoleQueries.deleteAllForEvent(eventId) }

    /** Deletes all person roles data for people for the given event and role. */
    fun deleteAllForPeopleForRoleForEvent(
        eventId: String,
        personIds: List<String>,
        role: String
    ): Completable =
        if (personIds.size > MAX_SQL_PARAMETERS) {
            // Each chunk is a separate delete statement, not wrapped in a transaction. If a later
            // chunk fails, the rows from earlier chunks stay deleted and the Completable reports
            // the error.
            Observable.fromIterable(personIds.chunked(MAX_SQL_PARAMETERS))
                .flatMapCompletable { chunkedIds ->
                    Completable.fromCallable {
                        personRoleQueries.deleteAllForPeopleForRoleForEvent(eventId, chunkedIds, role)
                    }
                }
        } else {
            Completable.fromCallable {
                personRoleQueries.deleteAllForPeopleForRoleForEvent(eventId, personIds, role)
            }
        }

    /** Deletes the given person role and completes. */
    fun deleteForPersonForRoleForSession(personRole: PersonRole): Completable =
        Completable.fromCallable {
            personRoleQueries.deleteForPersonForRoleForSession(
                personRole.sessionId,
                personRole.personId,
                personRole.role
            )
        }

    /** Return a [PersonRole] from its persistence representation. */
    private fun dbPersonRoleToPersonRole(
        eventId: String,
        sessionId: String,
        personId: String,
        role: String
    ): PersonRole =
        PersonRole(eventId, sessionId, personId, role)

    /**
     * The field order mirrors dbPersonRoleToPersonRole, so a role survives a save and reload
     * unchanged.
     */
    private fun PersonRole.toDbPersonRole() = DbPersonRole(eventId, sessionId, personId, role)
}
