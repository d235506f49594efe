package com.ixroro.repositories.session

import com.ixroro.models.session.Session

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Singles

internal class SessionDataZipper(private val gsuc: GetSessionsUseCase, private val sessionId: String) :
    Function<Pair<Session, String>, SingleSource<out GetSessionsUseCase.GetSessionDataSingle>> {
    override fun apply(pair: Pair<Session, String>): SingleSource<out GetSessionsUseCase.GetSessionDataSingle> {
        // Every source except the user-session lookup is keyed by the constructor's sessionId, not
        // by the zipped session.
        val (session, currentUserId) = pair
        // All eight sources must succeed; if any one errors, including ConfigOrThrow on a missing
        // config, the whole zip errors and no session data is built.
        return Singles.zip(
            gsuc.getEventConfigUseCase.getEventConfigForCurrentEventOptional()
                .map(ConfigOrThrow),
            Single.just(session),
            gsuc.userSessionRepository.getUserSessionForUser(sessionId, currentUserId),
            gsuc.personRoleRepository.getAllRolesForSession(sessionId)
                .flatMap(PeopleForRolesMapper(gsuc.getPersonUseCase, sessionId)),
            gsuc.sessionTypeRepository.getSessionTypeForSession(sessionId),
            gsuc.customFieldRepository.getCustomFieldsForSession(sessionId),
            gsuc.sessionFilterRepository.getSessionFilterForSession(sessionId),
            gsuc.fileRepository.getFilesForSession(sessionId)
        ) { config, zippedSession, userSession, people, sessionTypes, customFields, sessionFilters, files ->
            GetSessionsUseCase.GetSessionDataSingle(
                config,
                zippedSession,
                userSession,
                people,
                sessionTypes,
                customFields,
                sessionFilters,
                files
            )
        }
    }

}
