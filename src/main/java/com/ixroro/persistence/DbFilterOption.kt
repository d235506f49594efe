/*
 * An option row with a required id and nullable eventId, filterId and name, printed one field per
 * line.
 */
package com.ixroro.persistence

data class DbFilterOption(
  val id: String,
  val eventId: String?,
  val filterId: String?,
  val name: String?
) {
  override fun toString(): String = """
  |DbFilterOption [
  |  id: $id
  |  eventId: $eventId
  |  filterId: $filterId
  |  name: $name
  |]
  """.trimMargin()
}
