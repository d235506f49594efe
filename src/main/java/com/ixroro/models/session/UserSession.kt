/*
 * Records one user's status for one session, keyed by both ids.
 */
package com.ixroro.models.session

data class UserSession(
   val userId: String,
   val sessionId: String,
   val status: UserSessionStatus,
)
