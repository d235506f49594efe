/*
 * Writes sessions for a given event, or deletes every session of the current event, through
 * SessionsRepository.
 */
package com.ixroro.repositories.session

import com.ixroro.models.session.Session
import com.ixroro.repositories.preferences.UserPreferencesRepository
import io.reactivex.Completable
import javax.inject.Inject

class ModifySessionsUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    /**
     * The event id is taken from the caller, not from preferences, so sessions can be saved for an
     * event that is not current.
     */
    fun saveSessionsForEvent(eventId: String, sessions: Map<String, Session>): Completable =
        sessionsRepository.saveSessionsForEvent(eventId, sessions)

    fun deleteSessionsForCurrentEvent(): Completable =
        userPreferencesRepository.getCurrentEventId().flatMapCompletable {
            if (it.isNotBlank()) {
                sessionsRepository.deleteSessionsForEvent(it)
            } else {
                // A blank event id completes quietly with nothing deleted, whereas the other use
                // cases return an error in this case.
                Completable.complete()
            }
        }
}
