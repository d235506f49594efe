/*
 * Holds a nullable session id, type and value; toString prints each on its own line.
 */
package com.ixroro.persistence

data class DbSessionFilter(
    val sessionId: String?,
    val type: String?,
    val value: String?
) {
    override fun toString(): String = """
  |DbSessionFilter [
  |  sessionId: $sessionId
  |  type: $type
  |  value: $value
  |]
  """.trimMargin()
}
