/*
 * Keeps a local database table of a user's session entries for an event in step with the remote
 * sessions API. The write methods call the API first and only touch the database once the call
 * succeeds. Results are mapped from network types to UserSession, and from UserSession to
 * DbUserSession rows. The observe method registers a change listener on a SQLDelight query so that
 * later writes re-emit the stored list. Each listener is recorded in queriesWithListeners.
 */
package com.ixroro.repositories.session

import com.ixroro.models.session.UserSession
import com.ixroro.models.session.UserSessionStatus
import com.ixroro.network.schedule.NetworkAddRemoveSession
import com.ixroro.network.schedule.NetworkUserSession
import com.ixroro.network.schedule.SessionsApi
import com.ixroro.persistence.DbUserSession
import com.ixroro.persistence.UserSessionQueries
import com.ixroro.persistence.listenToChanges
import com.ixroro.repositories.DisposableRepository
import com.ixroro.utils.Optional
import com.squareup.sqldelight.Query
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

class UserSessionRepository @Inject constructor(
        private val sessionsApi: SessionsApi,
        private val userSessionQueries: UserSessionQueries
) : DisposableRepository {

    /**
     * Each call to observeUserSessionsForUserForEvent appends one query/listener pair here.
     * Nothing in this class removes those pairs.
     */
    override val queriesWithListeners: MutableList<Pair<Query<Any>, Query.Listener>> = mutableListOf()

    /**
     * Deleting the stored rows before inserting makes the table match the server response. A
     * session absent from the response therefore disappears locally. The delete runs only after
     * the fetch succeeds.
     */
    fun fetchUserSessionsForEvent(eventId: String, userId: String) =
            sessionsApi.fetchMySessions()
                    .map { it.result.map { toUserSession(it) } }
                    .flatMap { userSessions -> deleteUserSessionsForUserForEvent(eventId, userId).toSingle { userSessions } }
                    .flatMapCompletable { userSessions ->
                        Completable.fromCallable {
                            // The transaction applies all inserts as one unit rather than row by
                            // row.
                            userSessionQueries.transaction {
                                // Each row takes its userId from the server data, not from the
                                // userId argument. The eventId comes from the argument.
                                userSessions.forEach { userSessionQueries.insertOrReplace(toDbUserSession(it, eventId)) }
                            }
                        }
                    }

    fun addSessionForEventToUserSessions(eventId: String, sessionId: String, userId: String) =
            sessionsApi.addSession(sessionId = sessionId)
                    .map { it.result }
                    .flatMapCompletable {
                        Completable.fromCallable {
                            // The row uses the caller's userId and sessionId. Only the status
                            // comes from the response.
                            userSessionQueries.insertOrReplace(toDbUserSession(it, eventId, userId, sessionId))
                        }
                    }

    fun removeSessionFromUserSessions(sessionId: String, userId: String) =
            sessionsApi.deleteSession(sessionId = sessionId)
                    .map { it.result }
                    .flatMapCompletable {
                        Completable.fromCallable {
                            // This runs only when deleteSession succeeds. An API error ends the
                            // Completable before the local row is removed.
                            userSessionQueries.deleteForSessionForUser(userId = userId, sessionId = sessionId)
                        }
                    }

    fun observeUserSessionsForUserForEvent(eventId: String, userId: String) =
            Observable.create<List<UserSession>> { emitter ->
                userSessionQueries.getAllForUserForEvent(
                        userId,
                        eventId,
                        ::dbUserSessionToUserSession
                ).let { query ->
                    // Re-emit the current rows whenever the query's data changes
                    queriesWithListeners.add(query to query.listenToChanges { emitter.onNext(query.executeAsList()) })
                    // The current rows are emitted once right away. The listener added just above
                    // only fires on later changes.
                    emitter.onNext(query.executeAsList())
                }
            }

    fun getUserSessionForUser(sessionId: String, userId: String) =
        Single.fromCallable {
            // SQLDelight's executeAsOneOrNull throws if the query returns more than one row.
            userSessionQueries.getAllForUserForSession(userId, sessionId, ::dbUserSessionToUserSession)
                    .executeAsOneOrNull()
                    .let {
                        // RxJava's Single cannot emit null, so a missing row becomes
                        // Optional.NoValue.
                        if (it != null) Optional.Value(it) else Optional.NoValue
                    }
        }

    fun deleteUserSessionsForEvent(eventId: String) =
            Completable.fromCallable {
                userSessionQueries.deleteAllForEvent(eventId)
            }

    fun deleteUserSessionsForUserForEvent(eventId: String, userId: String) =
            Completable.fromCallable {
                userSessionQueries.deleteAllForUserForEvent(eventId, userId)
            }

    /**
     * eventId is accepted to match the query's row shape but is not used. Null columns become
     * empty strings. For example, a null status is passed to toUserSessionStatus as "".
     */
    private fun dbUserSessionToUserSession(
        userId: String?,
        eventId: String?,
        sessionId: String?,
        status: String?
    ) =
            UserSession(
                    userId = userId ?: "",
                    sessionId = sessionId ?: "",
                    status = UserSessionStatus.toUserSessionStatus(status ?: "")
            )

    private fun toUserSession(session: NetworkUserSession) =
            UserSession(
                    userId = session.userId,
                    sessionId = session.id,
                    status = UserSessionStatus.toUserSessionStatus(session.status)
            )

    private fun toDbUserSession(session: NetworkAddRemoveSession, eventId: String, userId: String, sessionId: String) =
            DbUserSession(
                    userId = userId,
                    eventId = eventId,
                    sessionId = sessionId,
                    status = session.status
            )

    /**
     * status.status turns the enum-like status back into the string stored in the row.
     */
    private fun toDbUserSession(session: UserSession, eventId: String) =
            DbUserSession(
                    userId = session.userId,
                    eventId = eventId,
                    sessionId = session.sessionId,
                    status = session.status.status
            )

}
