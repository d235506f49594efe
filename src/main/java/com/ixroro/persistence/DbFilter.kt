/*
 * A filter row with a required id; eventId and name may be null.
 */
package com.ixroro.persistence

data class DbFilter(
  val id: String,
  val eventId: String?,
  val name: String?
) {
  override fun toString(): String = """
  |DbFilter [
  |  id: $id
  |  eventId: $eventId
  |  name: $name
  |]
  """.trimMargin()
}
