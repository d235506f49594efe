/*
 * Builds a live map of the sessions in the current user's schedule for the current event. It reads
 * the stored event and user ids, follows the repository's list of the user's sessions and resolves
 * those ids to Session objects through GetSessionsUseCase. Performance tracking starts on
 * subscription and ends on each emitted map. dispose hands teardown to the user session
 * repository's query listeners.
 */
package com.ixroro.repositories.session

import com.ixroro.models.session.Session
import com.ixroro.repositories.DisposableUseCase
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.BasePerformanceTracker
import com.ixroro.utils.extensions.logError
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import javax.inject.Inject

class GetUserScheduleUseCase @Inject constructor(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val userSessionsRepository: UserSessionRepository,
    private val getSessionsUseCase: GetSessionsUseCase,
    private val performanceTracker: BasePerformanceTracker
) : DisposableUseCase {

    /**
     * Call this once the schedule stream is no longer observed, so the repository's query
     * listeners are cleared.
     */
    override fun dispose() {
        userSessionsRepository.clearQueryListeners()
    }

    fun observeCurrentUserScheduleForCurrentEvent(): Observable<Map<String, Session>> {

        // Both preference values are Singles turned into Observables, so each emits one value and
        // combineLatest yields one (eventId, userId) pair; flatMap therefore runs once per
        // subscription.
        val eventIdObservable = userPreferencesRepository.getCurrentEventId().toObservable()
        val userIdObservable = userPreferencesRepository.getCurrentUserId().toObservable()

        val userSessions = Observables.combineLatest(eventIdObservable, userIdObservable)
            .flatMap { (eventId, userId) ->
                if (eventId.isNotBlank()) {
                    // Every update to the user's session list triggers a fresh getSessions lookup
                    // for those session ids and cancels the one still running, so the map follows
                    // the live list.
                    userSessionsRepository.observeUserSessionsForUserForEvent(eventId, userId)
                        .switchMap { userSessions ->
                            getSessionsUseCase.getSessions(userSessions.map { it.sessionId })
                                .toObservable()
                        }
                } else {
                    // A blank event id fails the whole stream rather than querying the repository
                    // with an empty event key.
                    Observable.error<Map<String, Session>>(
                        Exception("No current event for get user schedule")
                    )
                }
            }.doOnSubscribe {
                performanceTracker.startNewTracking("GetMySessions_v2")
            }.doOnNext{
                // This runs on every map, not only the first, so each later list update calls
                // endTracking again after the tracking has already ended.
                performanceTracker.endTracking("GetMySessions_v2")
            }

        return userSessions.logError()
    }
}
