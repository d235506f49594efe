/*
 * Builds fully populated Session maps, or a single Session, for the current event. It does this by
 * combining the event config, raw session data and the current user id, then handing the result to
 * SessionDataPipeline, or to SessionDataZipper and SessionBuilder for one session. The event
 * config arrives as an Optional, and a missing config becomes an error. The observe variants keep
 * emitting as their sources change, while the get variants take only the first result. Those
 * helpers receive this instance, so the repositories exposed as internal are reachable from them.
 */
package com.ixroro.repositories.session

import com.ixroro.models.File
import com.ixroro.models.config.EventConfig
import com.ixroro.models.session.CustomField
import com.ixroro.models.session.Session
import com.ixroro.models.session.SessionType
import com.ixroro.models.session.SessionTypeFilter
import com.ixroro.models.session.UserSession
import com.ixroro.models.user.Person
import com.ixroro.repositories.DisposableUseCase
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.person.GetPersonUseCase
import com.ixroro.repositories.person.role.PersonRoleRepository
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.BasePerformanceTracker
import com.ixroro.utils.Optional
import com.ixroro.utils.extensions.logError
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject

/**
 * Every public query records a performance tracking span around its work, and dispose is the only
 * teardown step.
 */
class GetSessionsUseCase @Inject constructor(internal val customFieldRepository: CustomFieldRepository,
                                             internal val fileRepository: FileRepository,
                                             internal val personRoleRepository: PersonRoleRepository,
                                             private val sessionsRepository: SessionsRepository,
                                             internal val sessionFilterRepository: SessionFilterRepository,
                                             internal val sessionTypeRepository: SessionTypeRepository,
                                             private val userPreferencesRepository: UserPreferencesRepository,
                                             internal val userSessionRepository: UserSessionRepository,
                                             internal val getEventConfigUseCase: GetEventConfigUseCase,
                                             internal val getPersonUseCase: GetPersonUseCase,
                                             private val performanceTracker: BasePerformanceTracker) : DisposableUseCase {

    /**
     * Only these three repositories have their query listeners cleared, and the other injected
     * repositories are left as they are.
     */
    override fun dispose() {
        personRoleRepository.clearQueryListeners()
        sessionsRepository.clearQueryListeners()
        sessionTypeRepository.clearQueryListeners()
    }

    fun fetchSessionsForCurrentEvent(): Completable =
        userPreferencesRepository.getCurrentEventId().flatMapCompletable { eventId ->
            if (eventId.isNotBlank()) {
                sessionsRepository.fetchSessions(eventId)
            } else {
                Completable.error(Exception("No current event id for fetch sessions"))
            }
        }

    /**
     * Takes the first populated map and completes; if the stream ends before emitting,
     * firstOrError signals an error instead.
     */
    fun getSessionsForCurrentEvent(): Single<Map<String, Session>> =
            observeSessionsForCurrentEvent().firstOrError().logError()

    /**
     * combineLatest emits only after every source has emitted once. The config and user id sources
     * emit a single value each, so each later sessions map is paired with that same config and
     * user id.
     */
    fun observeSessionsForCurrentEvent(): Observable<Map<String, Session>> =
        getEventConfigUseCase.getEventConfigForCurrentEventOptional().flatMapObservable { optionalConfig ->
            if (optionalConfig.hasValue()) {
                val eventConfig = Observable.just(optionalConfig.readValueSafe())
                val sessions = sessionsRepository.observeSessionsForEvent(optionalConfig.readValueSafe().eventId)
                val currentUserId = userPreferencesRepository.getCurrentUserId().toObservable()

                // The order of the triple, config then sessions then user id, must match the
                // receiver type of populateSessionData.
                return@flatMapObservable Observables.combineLatest(eventConfig,
                        sessions,
                        currentUserId)
            } else {
                Observable.error(Exception("No current event id for get sessions"))
            }
        }.populateSessionData().logError()

    fun getSessions(sessionIds: List<String>): Single<Map<String, Session>> =
            observeSessions(sessionIds).firstOrError()

    fun observeSessions(sessionIds: List<String>): Observable<Map<String, Session>> =
        getEventConfigUseCase.getEventConfigForCurrentEventOptional().flatMapObservable { optionalConfig ->
            if (optionalConfig.hasValue()) {
                val eventConfig = Observable.just(optionalConfig.readValueSafe())
                // Unlike observeSessionsForEvent, this source is a one-shot Single converted to an
                // Observable. The list is mapped by SessionsById into the Map shape that the
                // pipeline expects.
                val sessions = sessionsRepository.getSessions(sessionIds).map(SessionsById).toObservable()
                val currentUserId = userPreferencesRepository.getCurrentUserId().toObservable()

                return@flatMapObservable Observables.combineLatest(eventConfig, sessions, currentUserId)
            } else {
                Observable.error(Exception("No current event id for get sessions"))
            }
        }.populateSessionData()

    /**
     * zip subscribes to the session and the user id together and waits for both. SessionDataZipper
     * is given this instance and the id, and its result is shaped by SessionBuilder. Tracking
     * starts on subscribe and ends only on success.
     */
    fun getSession(sessionId: String): Single<Session> =
            Singles.zip(sessionsRepository.getSession(sessionId),
                    userPreferencesRepository.getCurrentUserId())
                    .flatMap(SessionDataZipper(this, sessionId))
                    .map(SessionBuilder)
                    .doOnSubscribe { performanceTracker.startNewTracking("GetSession_v2") }
                    .doOnSuccess { performanceTracker.endTracking("GetSession_v2") }
                    .logError()

    /**
     * Tracking starts once per subscription but ends on every emission. With a repeatedly emitting
     * sessions source, endTracking therefore runs once per produced map.
     */
    private fun Observable<Triple<EventConfig, Map<String, Session>, String>>.populateSessionData(): Observable<Map<String, Session>> =
            flatMap(SessionDataPipeline(this@GetSessionsUseCase))
                    .doOnSubscribe { performanceTracker.startNewTracking("GetSessions_v2") }
                    .doOnNext { performanceTracker.endTracking("GetSessions_v2") }

    private data class ConfigAndSessions(val config: EventConfig, val sessions: Map<String, Session>)

    /**
     * Collects every input needed to build a batch of sessions, with each related collection
     * grouped under a String key.
     */
    internal data class GetSessionsData(val config: EventConfig,
                                        val sessions: Map<String, Session>,
                                        val userSessions: Map<String, UserSession>,
                                        val persons: List<Person>,
                                        val sessionTypes: Map<String, List<SessionType>>,
                                        val customFields: Map<String, List<CustomField>>,
                                        val sessionFilters: Map<String, List<SessionTypeFilter>>,
                                        val files: Map<String, List<File>>)

    /**
     * Single-session counterpart of GetSessionsData: the keyed maps become plain lists, and the
     * user session is an Optional because it may be absent.
     */
    internal data class GetSessionDataSingle(val config: EventConfig,
                                             val session: Session,
                                             val userSessions: Optional<UserSession>,
                                             val persons: List<Person>,
                                             val sessionTypes: List<SessionType>,
                                             val customFields: List<CustomField>,
                                             val sessionFilters: List<SessionTypeFilter>,
                                             val files: List<File>)
}
