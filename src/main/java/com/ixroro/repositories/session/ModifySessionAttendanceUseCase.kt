/*
 * Adds or removes the attendee role for a person in one session of the current event through
 * PersonRoleRepository. Both methods read the current event id and build the same PersonRole key
 * from event, session, person and the attendee role. Both fail with an error when the event id is
 * blank.
 */
package com.ixroro.repositories.session

import com.ixroro.models.user.UserType
import com.ixroro.repositories.person.role.PersonRole
import com.ixroro.repositories.person.role.PersonRoleRepository
import com.ixroro.repositories.preferences.UserPreferencesRepository
import io.reactivex.Completable
import javax.inject.Inject

class ModifySessionAttendanceUseCase @Inject constructor(
    private val personRoleRepository: PersonRoleRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    /**
     * personId comes from the caller, not from preferences, so any person can be marked as an
     * attendee.
     */
    fun saveSessionAttendanceForCurrentEvent(
        sessionId: String,
        personId: String
    ): Completable =
        userPreferencesRepository.getCurrentEventId().flatMapCompletable { eventId ->
            if (eventId.isNotBlank()) {
                personRoleRepository.savePersonRole(
                    PersonRole(eventId, sessionId, personId, UserType.Attendee.role)
                )
            } else {
                Completable.error(
                    Exception("No current event for saving session attendance")
                )
            }
        }

    fun deleteSessionAttendanceForCurrentEvent(
        sessionId: String,
        personId: String
    ): Completable =
        userPreferencesRepository.getCurrentEventId()
            .flatMapCompletable { eventId ->
                if (eventId.isNotBlank()) {
                    // The key matches the one built by the save method, so a delete with the same
                    // ids targets the role that save wrote.
                    personRoleRepository.deleteForPersonForRoleForSession(
                        PersonRole(eventId, sessionId, personId, UserType.Attendee.role)
                    )
                } else {
                    Completable.error(
                        Exception("No current event for deleting session attendance")
                    )
                }
            }
}
