/*
 * Loads and observes event attendees and their session roles by combining the person, role,
 * preference and event-config sources into Rx streams. Event-wide calls first resolve the current
 * event, from its config or from the saved current-event id, and fail or emit an error when there
 * is none. Session calls fetch the people by id first and then attach role data looked up per
 * session. The role repository's query listeners stay registered until dispose clears them.
 */
package com.ixroro.repositories.person

import com.ixroro.models.session.SessionRoles
import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.repositories.DisposableUseCase
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.person.role.PersonRoleRepository
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.BasePerformanceTracker
import com.ixroro.utils.extensions.logError
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import javax.inject.Inject

class GetPersonUseCase @Inject constructor(
	private val performanceTracker: BasePerformanceTracker,
	internal val personRepository: PersonRepository,
	internal val personRoleRepository: PersonRoleRepository,
	private val userPreferencesRepository: UserPreferencesRepository,
	private val getEventConfigUseCase: GetEventConfigUseCase
) : DisposableUseCase {
	override fun dispose() {
		// Clears the listeners that role queries such as observeHasPersonInRoleForEvent may have
		// registered, so call dispose when the observing screen no longer needs them.
		personRoleRepository.clearQueryListeners()
	}

	/**
	 * Completes once each selected per-role fetch succeeds; fetched lists are dropped, so callers
	 * read people from the repository afterwards.
	 */
	fun fetchAllPeopleForCurrentEvent(): Completable =
		getEventConfigUseCase.getEventConfigForCurrentEventOptional()
			.flatMapCompletable { optionalEventConfig ->
				if (optionalEventConfig.hasValue()) {
					val eventConfig = optionalEventConfig.readValueSafe()

					// Each directory is loaded only when its hide flag is off, so
					// hideArtistDirectory = true skips the Artist fetch.
					val shouldLoadArtists = !eventConfig.hideArtistDirectory
					val shouldLoadAttendees = !eventConfig.hideAttendeeDirectory
					val shouldLoadExhibitors = !eventConfig.hideExhibitorDirectory
					val shouldLoadVolunteers = !eventConfig.hideVolunteerDirectory

					val observables = mutableListOf<Single<List<Person>>>()

					if (shouldLoadArtists) {
						observables += personRepository.fetchPeopleForRoleForEvent(eventConfig.eventId, UserType.Artist)
					}

					if (shouldLoadAttendees) {
						observables += personRepository.fetchPeopleForRoleForEvent(eventConfig.eventId, UserType.Attendee)
					}

					if (shouldLoadExhibitors) {
						observables += personRepository.fetchPeopleForRoleForEvent(eventConfig.eventId, UserType.Exhibitor)
					}

					// Moderators, speakers and sponsors are fetched regardless of flags, so the
					// zip list always holds at least three sources and is never empty.
					observables += personRepository.fetchPeopleForRoleForEvent(eventConfig.eventId, UserType.Moderator)
					observables += personRepository.fetchPeopleForRoleForEvent(eventConfig.eventId, UserType.Speaker)
					observables += personRepository.fetchPeopleForRoleForEvent(eventConfig.eventId, UserType.Sponsor)

					if (shouldLoadVolunteers) {
						observables += personRepository.fetchPeopleForRoleForEvent(eventConfig.eventId, UserType.Volunteer)
					}

					// zip waits for every fetch and fails as soon as any one fails; the empty
					// zipper and ignoreElement keep only completion or error.
					Single.zip(observables) {}.ignoreElement()
				} else {
					Completable.error(Exception("No current event for fetch all people"))
				}
			}

	fun observePersonForCurrentEvent(personId: String): Observable<Person> =
		userPreferencesRepository.getCurrentEventId()
			.flatMapObservable { eventId ->
				if (eventId.isNotBlank()) {
					// A blank saved id is treated as no current event and ends in an error instead
					// of a mapper call.
					PersonForEventMapper(this, personId).apply(eventId)
				} else {
					Observable.error(Exception("No current event for observe people"))
				}
			}
			.logError()

	/**
	 * Roles are queried only after the people lookup succeeds, and the people list is then
	 * combined with the roles of all given sessions.
	 */
	fun getPeopleForSessions(sessionIds: List<String>, personIds: List<String>): Single<List<Person>> =
		personRepository.getPeopleForIds(personIds)
			.flatMap { people ->
				personRoleRepository.getAllRolesForSessions(sessionIds)
					.map(PeopleWithSessionRoles(people))
			}

	fun getPeopleForSession(sessionId: String, ids: List<String>): Single<List<Person>> =
		personRepository.getPeopleForIds(ids)
			.flatMap { people ->
				personRoleRepository.getAllRolesForSession(sessionId)
					.map { rolesMap ->
						people.map { person ->
							person.copy(roles = listOf(SessionRoles(sessionId, rolesMap[person.id].orEmpty())))
						}
					}
			}

	/**
	 * Tracking starts on subscribe and ends on every emitted list, so each later role change calls
	 * endTracking again.
	 */
	fun observeUserTypesWithPeopleForCurrentEvent(): Observable<List<UserType>> =
		userPreferencesRepository.getCurrentEventId()
			.doOnSubscribe { performanceTracker.startNewTracking("GetDirectoryRoles_v2") }
			.flatMapObservable { eventId ->
				Observables.combineLatest(
					personRoleRepository.observeHasPersonInRoleForEvent(eventId, UserType.Artist.role),
					personRoleRepository.observeHasPersonInRoleForEvent(eventId, UserType.Attendee.role),
					personRoleRepository.observeHasPersonInRoleForEvent(eventId, UserType.Exhibitor.role),
					personRoleRepository.observeHasPersonInRoleForEvent(eventId, UserType.Speaker.role),
					personRoleRepository.observeHasPersonInRoleForEvent(eventId, UserType.Sponsor.role),
					personRoleRepository.observeHasPersonInRoleForEvent(eventId, UserType.Volunteer.role)
				) { hasArtists, hasAttendees, hasExhibitors, hasSpeakers, hasSponsors, hasVolunteers ->
					RolesWithPeople(hasArtists, hasAttendees, hasExhibitors, hasSpeakers, hasSponsors, hasVolunteers)
				}
			}.map { rolesWithPeople ->
				// Only the user types that have at least one person in the current event
				mutableListOf<UserType>().apply {
					// List order is fixed by these checks: Artist, Attendee, Exhibitor, Speaker,
					// Sponsor, Volunteer.
					if (rolesWithPeople.hasArtists) add(UserType.Artist)
					if (rolesWithPeople.hasAttendees) add(UserType.Attendee)
					if (rolesWithPeople.hasExhibitors) add(UserType.Exhibitor)
					if (rolesWithPeople.hasSpeakers) add(UserType.Speaker)
					if (rolesWithPeople.hasSponsors) add(UserType.Sponsor)
					if (rolesWithPeople.hasVolunteers) add(UserType.Volunteer)
				}.toList()
			}
			.doOnNext { performanceTracker.endTracking("GetDirectoryRoles_v2") }
			.logError()

	/**
	 * Holds one flag per role stream, in the same order as the combineLatest arguments that fill
	 * it.
	 */
	internal data class RolesWithPeople(
		val hasArtists: Boolean,
		val hasAttendees: Boolean,
		val hasExhibitors: Boolean,
		val hasSpeakers: Boolean,
		val hasSponsors: Boolean,
		val hasVolunteers: Boolean
	)

	internal data class MutableSessionRoles(
		val sessionId: String,
		val roles: MutableSet<String>
	)
}
