/*
 * A row with a required eventId and nullable date, venue, types and custom strings, printed one
 * field per line.
 */
package com.ixroro.persistence

data class DbFilterPreferences(
  val eventId: String,
  val date: String?,
  val venue: String?,
  val types: String?,
  val custom: String?
) {
  override fun toString(): String = """
  |DbFilterPreferences [
  |  eventId: $eventId
  |  date: $date
  |  venue: $venue
  |  types: $types
  |  custom: $custom
  |]
  """.trimMargin()
}
