/*
 * A row whose four columns are all nullable; toString prints each on its own line, with nulls
 * shown as null.
 */
package com.ixroro.persistence

data class DbCustomField(
  val eventId: String?,
  val sessionId: String?,
  val name: String?,
  val value: String?
) {
  override fun toString(): String = """
  |DbCustomField [
  |  eventId: $eventId
  |  sessionId: $sessionId
  |  name: $name
  |  value: $value
  |]
  """.trimMargin()
}
