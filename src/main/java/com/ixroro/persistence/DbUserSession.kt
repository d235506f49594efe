/*
 * Holds one user-session record with every field nullable; toString prints each field on its own
 * line inside DbUserSession brackets.
 */
package com.ixroro.persistence

data class DbUserSession(val userId: String?,
                                  val eventId: String?,
                                  val sessionId: String?,
                                  val status: String?) {
  override fun toString(): String = """
  |DbUserSession [
  |  userId: $userId
  |  eventId: $eventId
  |  sessionId: $sessionId
  |  status: $status
  |]
  """.trimMargin()
}
