/*
 * Gathers everything needed to build one session for one user into a GetSessionDataSingle. It is
 * used as a Function over a (session, currentUserId) pair. The zip emits only once all eight
 * sources succeed. Any error fails the whole result, including ConfigOrThrow's exception when the
 * current event has no config.
 */
package com.ixroro.repositories.session

import com.ixroro.models.session.Session

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Singles

internal class SessionDataZipper(private val getSessionsUseCase: GetSessionsUseCase, private val sessionId: String) :
    Function<Pair<Session, String>, SingleSource<out GetSessionsUseCase.GetSessionDataSingle>> {
    override fun apply(pair: Pair<Session, String>): SingleSource<out GetSessionsUseCase.GetSessionDataSingle> {
        // Repository lookups use the constructor's sessionId, while the pair's session is passed
        // through unchanged, so the two are not checked against each other.
        val (session, currentUserId) = pair
        // The order of sources is positional and must match GetSessionDataSingle's constructor and
        // SessionBuilder's destructuring. People are fetched from the keys of the session's role
        // map.
        return Singles.zip(
            getSessionsUseCase.getEventConfigUseCase.getEventConfigForCurrentEventOptional()
                .map(ConfigOrThrow),
            Single.just(session),
            getSessionsUseCase.userSessionRepository.getUserSessionForUser(sessionId, currentUserId),
            getSessionsUseCase.personRoleRepository.getAllRolesForSession(sessionId)
                .flatMap(PeopleForRolesMapper(getSessionsUseCase.getPersonUseCase, sessionId)),
            getSessionsUseCase.sessionTypeRepository.getSessionTypeForSession(sessionId),
            getSessionsUseCase.customFieldRepository.getCustomFieldsForSession(sessionId),
            getSessionsUseCase.sessionFilterRepository.getSessionFilterForSession(sessionId),
            getSessionsUseCase.fileRepository.getFilesForSession(sessionId)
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
