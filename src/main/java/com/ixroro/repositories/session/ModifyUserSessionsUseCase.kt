/*
 * Adds or removes a session from the current user's sessions by reading the current event and user
 * ids from preferences, calling the user-session repository, and then saving or deleting the
 * matching attendance through the attendance use case. Both the add and remove chains are timed
 * with the performance tracker, which starts when the chain is subscribed and ends only when it
 * completes, and their errors are logged. A third method clears every user session for the current
 * event.
 */
package com.ixroro.repositories.session

import com.ixroro.models.session.Session
import com.ixroro.network.error.NetworkErrorType
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.BasePerformanceTracker
import com.ixroro.utils.extensions.logError
import io.reactivex.Completable
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject

class ModifyUserSessionsUseCase @Inject constructor(
    private val userSessionsRepository: UserSessionRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val modifySessionAttendanceUseCase: ModifySessionAttendanceUseCase,
    private val performanceTracker: BasePerformanceTracker
) {

    fun addSessionForCurrentEventToUserSessions(session: Session): Completable {
        // Both ids must be emitted before anything else runs, and a failure to read either one
        // fails the whole add.
        return Singles.zip(
            userPreferencesRepository.getCurrentEventId(),
            userPreferencesRepository.getCurrentUserId()
        )
            .flatMapCompletable { (eventId, userId) ->
                if (eventId.isNotBlank()) {
                    // andThen saves attendance only after the repository add has completed, so a
                    // failed add never records attendance.
                    userSessionsRepository.addSessionForEventToUserSessions(eventId, session.id, userId)
                        .andThen(modifySessionAttendanceUseCase.saveSessionAttendanceForCurrentEvent(session.id, userId))
                        .doOnSubscribe {
                            // The timing starts on subscription, so it also covers the repository
                            // calls and the attendance save.
                            performanceTracker.startNewTracking("AddMySession_v3",
                                mapOf("SessionId" to session.id, "EventId" to eventId))
                        }
                        .doOnComplete {
                            // This end call runs only on completion, not on error.
                            performanceTracker.endTracking("AddMySession_v3")
                        }
                        .onErrorResumeNext {
                            // Errors are swapped for a network error type when getNetworkErrorType
                            // returns one; otherwise the original error passes through.
                            Completable.error(NetworkErrorType.getNetworkErrorType(it) ?: it)
                        }
                } else {
                    // A blank event id fails the add instead of completing silently.
                    Completable.error(Exception("No current event for add session"))
                }
            }
            .logError()
    }

    fun removeSessionFromUserSessions(session: Session): Completable {
        return userPreferencesRepository.getCurrentUserId()
            .flatMap { userId ->
                userSessionsRepository.removeSessionFromUserSessions(session.id, userId)
                    .toSingle {
                        // toSingle carries the user id forward, so the attendance delete can use
                        // it after the removal has finished.
                        userId
                    }
            }
            .flatMapCompletable { userId ->
                modifySessionAttendanceUseCase.deleteSessionAttendanceForCurrentEvent(session.id, userId)
            }
            .doOnSubscribe {
                performanceTracker.startNewTracking("RemoveMySession_v2")
            }
            .doOnComplete {
                performanceTracker.endTracking("RemoveMySession_v2")
            }
            .logError()
    }

    fun deleteUserSessionsForCurrentEvent(): Completable {
        return userPreferencesRepository.getCurrentEventId().flatMapCompletable {
            if (it.isNotBlank()) {
                userSessionsRepository.deleteUserSessionsForEvent(it)
            } else {
                // With a blank event id there is nothing to clear, so this completes without
                // calling the repository.
                Completable.complete()
            }
        }
    }
}
