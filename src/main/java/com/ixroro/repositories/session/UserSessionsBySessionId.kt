package com.ixroro.repositories.session

import com.ixroro.models.session.UserSession

import io.reactivex.functions.Function

/**
 * This Function turns a List of UserSessions into a Map
 * keyed by the session ID
 */
object UserSessionsBySessionId : Function<List<UserSession>, Map<String, UserSession>> {
    override fun apply(userSessions: List<UserSession>): Map<String, UserSession> {
        // If two entries share a session ID, the later one replaces the earlier.
        return userSessions.associateBy { it.sessionId }
    }

}
