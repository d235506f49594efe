/*
 * Turns person-role queries into Observables of session attendance: a session's attendees resolved
 * to Person objects, and the session ids a person holds in the current event. Attendee loading is
 * timed by the performance tracker, from subscription to each emission. dispose clears the role
 * repository's query listeners once observers are done.
 */
package com.ixroro.repositories.session

import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.repositories.DisposableUseCase
import com.ixroro.repositories.person.PersonRepository
import com.ixroro.repositories.person.role.PersonRoleRepository
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.BasePerformanceTracker
import com.ixroro.utils.extensions.logError
import io.reactivex.Observable
import javax.inject.Inject

class GetSessionAttendanceUseCase @Inject constructor(
    private val performanceTracker: BasePerformanceTracker,
    private val personRepository: PersonRepository,
    private val personRoleRepository: PersonRoleRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) : DisposableUseCase {

    fun observeAttendeesForSession(sessionId: String): Observable<List<Person>> {
        return personRoleRepository.observeAllPersonIdsForRoleForSession(
            sessionId,
            UserType.Attendee.role
        )
            .doOnSubscribe { performanceTracker.startNewTracking("GetAttendeesForSession") }
            .flatMap {
                // Each emitted id list starts a new people lookup, and flatMap keeps earlier
                // lookups running, so their results may interleave.
                personRepository.getPeopleForIds(it).toObservable()
            }
            .doOnNext { performanceTracker.endTracking("GetAttendeesForSession") }
            .logError()
    }

    fun observeAllSessionIdsForPersonForCurrentEvent(personId: String): Observable<List<String>> {
        // The event id is read once per subscription, so later changes to it are not followed.
        return userPreferencesRepository.getCurrentEventId().flatMapObservable {
            if (it.isBlank()) {
                Observable.error(Exception("No current event for all sessions for person for current event"))
            } else {
                personRoleRepository.observeAllSessionIdsForPersonForEvent(it, personId)
            }
        }.logError()
    }

    override fun dispose() {
        personRoleRepository.clearQueryListeners()
    }


}
