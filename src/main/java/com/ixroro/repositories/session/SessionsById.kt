package com.ixroro.repositories.session

import com.ixroro.models.session.Session

import io.reactivex.functions.Function

/**
 * Map the list of sessions to a Map keyed by the session ID
 */
object SessionsById : Function<List<Session>, Map<String, Session>> {
    override fun apply(sessions: List<Session>): Map<String, Session> {
        // With duplicate IDs, the last session in the list wins.
        return sessions.associateBy { it.id }
    }

}
