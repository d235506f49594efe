/*
 * Emits the people holding a given role at the user's current event. It reads the current event id
 * once, then follows the role repository's stream of person ids and resolves each emission to
 * people through personRepository. A blank id fails the stream. Performance tracking starts on
 * subscription and ends on each emitted list.
 */
package com.ixroro.repositories.event

import com.ixroro.models.user.Person
import com.ixroro.repositories.person.PersonRepository
import com.ixroro.repositories.person.role.PersonRoleRepository
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.BasePerformanceTracker
import com.ixroro.utils.extensions.logError
import io.reactivex.Observable
import javax.inject.Inject

class GetEventAttendanceUseCase @Inject constructor(
    private val performanceTracker: BasePerformanceTracker,
    private val personRepository: PersonRepository,
    private val personRoleRepository: PersonRoleRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    fun observeAllPeopleForRoleForCurrentEvent(role: String): Observable<List<Person>> {
        return userPreferencesRepository.getCurrentEventId()
            .doOnSubscribe { performanceTracker.startNewTracking("GetUserListForRole_v2") }
            .flatMapObservable { currentEventId ->
                if (currentEventId.isNotBlank()) {
                    personRoleRepository.observeAllPersonIdsForRoleForEvent(currentEventId, role)
                } else {
                    // An empty or whitespace-only id errors here instead of querying with no
                    // event.
                    Observable.error(Exception("No current event for getting all attendees for role for current event"))
                }
            }
            .flatMap { roleIdMap -> personRepository.getPeopleForIds(roleIdMap).toObservable() }
            .doOnNext { performanceTracker.endTracking("GetUserListForRole_v2") }
            .logError()
    }

}
