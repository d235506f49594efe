/*
 * Runs user session repository calls using the current event and user ids stored in preferences.
 * One call triggers a fetch of the user's sessions for the event, and the other reads a single
 * session record for the current user.
 */
package com.ixroro.repositories.session

import com.ixroro.models.session.UserSession
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.extensions.logError
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject

class GetUserSessionsUseCase @Inject constructor(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val userSessionsRepository: UserSessionRepository
) {

    /**
     * zip waits for both ids. A blank event id gives an error Completable and nothing is fetched.
     */
    fun fetchUserSessionsForCurrentEvent(): Completable =
        Singles.zip(
            userPreferencesRepository.getCurrentEventId(),
            userPreferencesRepository.getCurrentUserId()
        ).flatMapCompletable { (eventId, userId) ->
            if (eventId.isNotBlank()) {
                userSessionsRepository.fetchUserSessionsForEvent(eventId, userId)
            } else {
                Completable.error(Exception("No current event for fetch user sessions"))
            }
        }

    /**
     * Only the user id is read here, so this works even when no current event is set.
     */
    fun getUserSessionForCurrentUser(sessionId: String): Single<UserSession> =
        userPreferencesRepository.getCurrentUserId()
            .flatMap { userId ->
                userSessionsRepository.getUserSessionForUser(sessionId, userId)
                    .map { it.readValueSafe() }
            }.logError()
}
