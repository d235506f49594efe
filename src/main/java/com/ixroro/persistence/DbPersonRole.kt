/*
 * Holds the four string keys that tie a person and role to a session and event, printed one per
 * line.
 */
package com.ixroro.persistence

data class DbPersonRole(
    val eventId: String,
    val sessionId: String,
    val personId: String,
    val role: String
) {
    override fun toString(): String = """
  |DbPersonRole [
  |  eventId: $eventId
  |  sessionId: $sessionId
  |  personId: $personId
  |  role: $role
  |]
  """.trimMargin()
}
