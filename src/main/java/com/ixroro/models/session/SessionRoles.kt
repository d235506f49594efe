/*
 * Ties one session id to a set of role strings, so duplicate roles collapse.
 */
package com.ixroro.models.session

data class SessionRoles(
   val sessionId: String,
   val roles: Set<String>,
)
