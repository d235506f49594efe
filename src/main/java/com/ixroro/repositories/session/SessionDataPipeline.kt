/*
 * Turns one event's configuration, its sessions and a string, which is passed on as the user
 * argument, into a stream of fully assembled session maps. combineLatest joins the fixed inputs
 * with the repository streams, and each combined bundle goes through SessionDataAssembler.
 */
package com.ixroro.repositories.session

import com.ixroro.models.config.EventConfig
import com.ixroro.models.session.Session

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables

import kotlin.Triple

class SessionDataPipeline(private val getSessionsUseCase: GetSessionsUseCase) : Function<
    Triple<EventConfig, Map<String, Session>, String>,
    ObservableSource<Map<String, Session>>
> {
    override fun apply(
        data: Triple<EventConfig, Map<String, Session>, String>
    ): ObservableSource<Map<String, Session>> {
        // The key set of the incoming map scopes the type, custom field, filter and file queries.
        val sessionIds = data.second.keys.toList()
        // combineLatest emits nothing until every source has emitted once. After that, any later
        // emission from one source re-runs the assembly with the latest values of the others.
        val observables = Observables.combineLatest(
            Observable.just(data.first),
            Observable.just(data.second),
            getSessionsUseCase.userSessionRepository
                .observeUserSessionsForUserForEvent(data.first.eventId, data.third)
                .map(UserSessionsBySessionId),
            getSessionsUseCase.personRoleRepository
                .observeAllForEvent(data.first.eventId)
                .flatMap(PeopleForSessionsMapper(getSessionsUseCase.getPersonUseCase, data.second)),
            getSessionsUseCase.sessionTypeRepository.observeSessionTypesForSessions(sessionIds),
            getSessionsUseCase.customFieldRepository.getCustomFieldsForSessions(sessionIds).toObservable(),
            getSessionsUseCase.sessionFilterRepository.getSessionFiltersForSessions(sessionIds).toObservable(),
            getSessionsUseCase.fileRepository.getFilesForSessions(sessionIds).toObservable(),
            GetSessionsUseCase::GetSessionsData
        )
        return observables.map(SessionDataAssembler)
    }
}
