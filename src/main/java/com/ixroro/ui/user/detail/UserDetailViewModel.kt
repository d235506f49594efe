/*
 * Builds the data for one person's detail screen: profile text, media and social links, and the
 * schedule items for the sessions that person takes part in. supplyData starts a single
 * combineLatest over five use cases: person, event config, sessions, the person's session ids and
 * filter preferences. Each time the combined stream emits, map pushes the profile values into
 * BehaviorSubjects, picks the relevant sessions, and hands the resulting schedule list to its own
 * subject. The view reads these subjects through the observe methods, and late subscribers get the
 * latest value. onCleared disposes the subscription and two of the use cases.
 */
package com.ixroro.ui.user.detail

import androidx.lifecycle.ViewModel

import com.ixroro.models.config.EventConfig
import com.ixroro.models.filter.FilterPreferences
import com.ixroro.models.session.Session
import com.ixroro.models.session.SessionRoles
import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.person.GetPersonUseCase
import com.ixroro.repositories.preferences.GetFilterPreferencesUseCase
import com.ixroro.repositories.session.GetSessionAttendanceUseCase
import com.ixroro.repositories.session.GetSessionsUseCase
import com.ixroro.repositories.user.GetUserDetailDisplayDataUseCase
import com.ixroro.repositories.user.UserDetailDisplayData
import com.ixroro.ui.schedule.ScheduleDataHelper
import com.ixroro.ui.schedule.ScheduleItemData
import com.ixroro.utils.extensions.plus

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject

class UserDetailViewModel @Inject constructor(
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val getPersonUseCase: GetPersonUseCase,
    private val getSessionAttendanceUseCase: GetSessionAttendanceUseCase,
    private val getSessionsUseCase: GetSessionsUseCase,
    private val getFilterPreferencesUseCase: GetFilterPreferencesUseCase,
    private val getUserDetailDisplayDataUseCase: GetUserDetailDisplayDataUseCase,
    private val scheduleDataHelper: ScheduleDataHelper
) : ViewModel() {
    /**
     * Holds every subscription started by supplyData so that onCleared can dispose them all at
     * once.
     */
    private val disposables = CompositeDisposable()

    /**
     * These subjects start empty, so an observer gets nothing until the combined stream first
     * emits.
     */
    private val userDetailDisplayData = BehaviorSubject.create<UserDetailDisplayData>()
    private val about = BehaviorSubject.create<String>()
    private val hasMediaLink = BehaviorSubject.create<Boolean>()
    private val videoStreamUrl = BehaviorSubject.create<String>()
    private val webUrl = BehaviorSubject.create<String>()
    private val facebookUrl = BehaviorSubject.create<String>()
    private val twitterUrl = BehaviorSubject.create<String>()
    private val linkedInUrl = BehaviorSubject.create<String>()
    private val instagramUrl = BehaviorSubject.create<String>()
    private val snapchatUrl = BehaviorSubject.create<String>()
    private val scheduleItemData = BehaviorSubject.create<List<ScheduleItemData>>()

    /**
     * Disposes the filter and person use cases, then every subscription added to disposables,
     * before calling the base class.
     */
    override fun onCleared() {
        getFilterPreferencesUseCase.dispose()
        getPersonUseCase.dispose()
        disposables.dispose()
        super.onCleared()
    }

    /**
     * hide() returns a plain Observable over each subject, so callers can read values but cannot
     * push them.
     */
    fun observeUserDetailDisplayData(): Observable<UserDetailDisplayData> = userDetailDisplayData.hide()
    fun observeAbout(): Observable<String> = about.hide()
    fun observeHasMediaLink(): Observable<Boolean> = hasMediaLink.hide()
    fun observeVideoStreamUrl(): Observable<String> = videoStreamUrl.hide()
    fun observeWebUrl(): Observable<String> = webUrl.hide()
    fun observeFacebookUrl(): Observable<String> = facebookUrl.hide()
    fun observeTwitterUrl(): Observable<String> = twitterUrl.hide()
    fun observeLinkedInUrl(): Observable<String> = linkedInUrl.hide()
    fun observeInstagramUrl(): Observable<String> = instagramUrl.hide()
    fun observeSnapchatUrl(): Observable<String> = snapchatUrl.hide()
    fun observeScheduleItemData(): Observable<List<ScheduleItemData>> = scheduleItemData.hide()

    /**
     * Each call adds a new, independent subscription to disposables, and any earlier ones keep
     * running.
     */
    fun supplyData(personId: String) {
        generateScheduleData(personId)
    }

    /**
     * combineLatest emits only after all five sources have emitted at least once, then again on
     * each later emission from any of them. subscribeOn(Schedulers.io()) moves the upstream
     * subscription to the io scheduler, so map and the subject updates run on the emitting
     * source's thread unless an observer adds observeOn.
     */
    private fun generateScheduleData(personId: String) {
        disposables.plus(
            Observables.combineLatest(
                getPersonUseCase.observePersonForCurrentEvent(personId),
                getEventConfigUseCase.getEventConfigForCurrentEvent().toObservable(),
                getSessionsUseCase.getSessionsForCurrentEvent().toObservable(),
                getSessionAttendanceUseCase.observeAllSessionIdsForPersonForCurrentEvent(personId),
                getFilterPreferencesUseCase.observeFilterPreferencesForCurrentEvent()
            ) { person, eventConfig, sessions, personSessionIds, preferences ->
                FetchData(person, eventConfig, sessions, personSessionIds, preferences)
            }
                .subscribeOn(Schedulers.io())
                .map { (person, eventConfig, sessionMap, personSessionIds, preferences) ->
                    // User detail display data
                    userDetailDisplayData.onNext(
                        getUserDetailDisplayDataUseCase.generateDisplayDataFromPerson(person)
                    )

                    // About
                    about.onNext(person.about)

                    // Media/stream
                    hasMediaLink.onNext(person.hasMediaLink())
                    videoStreamUrl.onNext(person.videoStreamUrl)
                    webUrl.onNext(person.url)
                    facebookUrl.onNext(person.facebookUrl)
                    twitterUrl.onNext(person.twitterUrl)
                    linkedInUrl.onNext(person.linkedinUrl)
                    instagramUrl.onNext(person.instagramUrl)
                    snapchatUrl.onNext(person.snapchatUrl)

                    // Schedule data
                    val sessions = arrayListOf<Session>()

                    // Generate the list of which sessions this person should be involved in. If the person is just
                    // an attendee, then it's just going to be every session the person is attending.
                    if (person.roles.map { it.roles }.flatten().toSet() == setOf(UserType.Attendee.role)) {
                        // This branch runs only when the union of roles over all of the person's
                        // SessionRoles entries is exactly the Attendee role. An empty roles list
                        // gives an empty set and goes to the else branch. For example, with
                        // personSessionIds ["a","c"] and sessions a, b and c, only a and c are
                        // kept.
                        sessionMap.values.filter { session ->
                            personSessionIds.find { it == session.id } != null
                        }.let {
                            // The sessions are collected in the map's value order and are later
                            // keyed by id, so a repeated id keeps only one entry.
                            sessions.addAll(it)
                        }
                    } else {
                        // Person must have some other type in their roles. Find what role they have for every session.
                        sessionMap.values.forEach { session ->
                            findPeopleForRolesForSession(
                                person = person,
                                session = session,
                                personRoleList = person.roles
                            ).find { it.username == person.username }?.let { sessions.add(session) }
                        }
                    }

                    // Finally, generate the schedule item data
                    scheduleDataHelper.generateScheduleItemData(
                        // Key the sessions by id
                        sessionResults = sessions.associateBy { it.id },
                        eventConfig = eventConfig,
                        preferences = preferences,
                        addTopBanner = false
                    )
                }
                .subscribe({
                    // Only the schedule list passes through to subscribe. An error ends the
                    // combined stream, the empty handler reports nothing, and no further values
                    // reach any subject.
                    scheduleItemData.onNext(it)
                }, {})
        )
    }

    /**
     * If the person has a SessionRoles entry for this session, returns everyone in the session
     * lists that match those roles, not just this person, and the caller then checks usernames.
     * For example, roles [Speaker, Moderator] return all speakers and moderators of the session.
     * If no entry exists, returns only the list members whose id equals person.id. Roles outside
     * the five listed are ignored, and the same person can appear more than once.
     */
    private fun findPeopleForRolesForSession(
        person: Person,
        session: Session,
        personRoleList: List<SessionRoles>
    ): List<Person> {
        val result = arrayListOf<Person>()

        // find uses the first entry for this session id, and any later entries with the same id
        // are ignored.
        personRoleList.find { it.sessionId == session.id }
            ?.let {
                it.roles.forEach { role ->
                    when(role) {
                        UserType.Artist.role -> result.addAll(session.artists)
                        UserType.Exhibitor.role -> result.addAll(session.exhibitors)
                        UserType.Moderator.role -> result.addAll(session.moderators)
                        UserType.Speaker.role -> result.addAll(session.speakers)
                        UserType.Sponsor.role -> result.addAll(session.sponsors)
                    }
                }
            } ?: run {
                // This fallback runs when no entry matches the session. It matches by id across
                // all five lists, while the caller still compares by username.
                result.addAll(session.artists.filter { it.id == person.id })
                result.addAll(session.exhibitors.filter { it.id == person.id })
                result.addAll(session.moderators.filter { it.id == person.id })
                result.addAll(session.speakers.filter { it.id == person.id })
                result.addAll(session.sponsors.filter { it.id == person.id })
            }

        return result
    }

    /**
     * Bundles the five combined values so map can destructure them by position. The property order
     * must match the destructuring order used in map.
     */
    private data class FetchData(
        val person: Person,
        val eventConfig: EventConfig,
        val sessions: Map<String, Session>,
        val personSessionIds: List<String>,
        val preferences: FilterPreferences
    )
}
