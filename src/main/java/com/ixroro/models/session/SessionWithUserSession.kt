/*
 * Pairs a session with a user's session record, which may be null.
 */
package com.ixroro.models.session

data class SessionWithUserSession(
   val session: Session,
   val userSession: UserSession?,
)
