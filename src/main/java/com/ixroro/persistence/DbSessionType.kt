/*
 * Same shape as DbSessionFilter, but a distinct class, so instances of the two never compare
 * equal.
 */
package com.ixroro.persistence

data class DbSessionType(
    val sessionId: String?,
    val type: String?,
    val value: String?
) {
    override fun toString(): String = """
  |DbSessionType [
  |  sessionId: $sessionId
  |  type: $type
  |  value: $value
  |]
  """.trimMargin()
}
