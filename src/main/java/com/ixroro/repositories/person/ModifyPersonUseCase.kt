/*
 * Builds partial person updates and removes the people tied to the current event, returning RxJava
 * Completables. updatePerson compares two Person snapshots field by field, puts the results into a
 * PersonUpdate, sends it to the person repository and times the call with the performance tracker.
 * removePeopleForCurrentEvent runs a chain of lookups: it reads the current event id from
 * preferences, finds the person ids with roles in that event, and then loads every role those
 * people hold. It then deletes the event's roles and the people whose roles all belong to a single
 * event.
 */
package com.ixroro.repositories.person

import com.ixroro.models.user.Person
import com.ixroro.repositories.person.role.PersonRoleRepository
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.BasePerformanceTracker
import com.ixroro.utils.extensions.changedValueOrNull
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class ModifyPersonUseCase @Inject constructor(
        private val personRepository: PersonRepository,
        private val personRoleRepository: PersonRoleRepository,
        private val userPreferencesRepository: UserPreferencesRepository,
        private val performanceTracker: BasePerformanceTracker
) {

    /**
     * The id always comes from currentPerson, and every other field is changedValueOrNull of the
     * old and new value. The arguments are positional after id, so a new field must keep this
     * order aligned with PersonUpdate's constructor. Tracking starts on subscribe and ends only on
     * completion, under the same tag.
     */
    fun updatePerson(currentPerson: Person, updatedPerson: Person): Completable =
            PersonUpdate(
                    id = currentPerson.id,
                    changedValueOrNull(currentPerson.username, updatedPerson.username),
                    changedValueOrNull(currentPerson.name, updatedPerson.name),
                    changedValueOrNull(currentPerson.firstName, updatedPerson.firstName),
                    changedValueOrNull(currentPerson.lastName, updatedPerson.lastName),
                    changedValueOrNull(currentPerson.email, updatedPerson.email),
                    changedValueOrNull(currentPerson.company, updatedPerson.company),
                    changedValueOrNull(currentPerson.position, updatedPerson.position),
                    changedValueOrNull(currentPerson.level, updatedPerson.level),
                    changedValueOrNull(currentPerson.location, updatedPerson.location),
                    changedValueOrNull(currentPerson.booth, updatedPerson.booth),
                    changedValueOrNull(currentPerson.about, updatedPerson.about),
                    changedValueOrNull(currentPerson.url, updatedPerson.url),
                    changedValueOrNull(currentPerson.avatarUrl, updatedPerson.avatarUrl),
                    changedValueOrNull(currentPerson.facebookUrl, updatedPerson.facebookUrl),
                    changedValueOrNull(currentPerson.twitterUrl, updatedPerson.twitterUrl),
                    changedValueOrNull(currentPerson.linkedinUrl, updatedPerson.linkedinUrl),
                    changedValueOrNull(currentPerson.instagramUrl, updatedPerson.instagramUrl),
                    changedValueOrNull(currentPerson.snapchatUrl, updatedPerson.snapchatUrl),
                    changedValueOrNull(currentPerson.shortLink, updatedPerson.shortLink),
                    changedValueOrNull(currentPerson.videoStreamUrl, updatedPerson.videoStreamUrl),
                    changedValueOrNull(currentPerson.isPrivate, updatedPerson.isPrivate),
                    changedValueOrNull(currentPerson.customOrder, updatedPerson.customOrder)
            ).let { personRepository.updatePerson(it) }
                    .doOnSubscribe { performanceTracker.startNewTracking("UpdateUser_v2") }
                    .doOnComplete { performanceTracker.endTracking("UpdateUser_v2") }

    fun removePeopleForCurrentEvent(): Completable = userPreferencesRepository.getCurrentEventId()
            .flatMap { eventId ->
                if (eventId.isNotBlank()) {
                    // Pairs the event id with the person ids so that later stages still know which
                    // event to clear.
                    personRoleRepository.getAllPersonIdsForEvent(eventId).map { eventId to it }
                } else {
                    // A blank event id skips the role lookup. The blank id and an empty list still
                    // flow through both later stages, so the delete calls still run with them.
                    Single.just("" to emptyList<String>())
                }
            }
            .flatMap { (eventId, personIds) ->
                personRoleRepository.getAllForPeople(personIds).map { eventId to it }
            }
            .flatMapCompletable { (eventId, eventsWithPerson) ->
                // People with roles in no other event are deleted along with the event's roles
                val peopleIdsToDelete = eventsWithPerson
                        .groupBy { it.personId }
                        .filter { it.value.distinctBy { role -> role.eventId }.size <= 1 }
                        .keys
                        .toList()
                // Example: a person with roles only in E1 is deleted, even with two roles there,
                // because there is one distinct event. A person with roles in E1 and E2 is kept.
                // mergeArray subscribes to both deletes at once with no order between them, and it
                // fails if either one fails.
                Completable.mergeArray(
                        personRoleRepository.deleteAllForEvent(eventId),
                        personRepository.deletePeople(peopleIdsToDelete)
                )
            }
}
