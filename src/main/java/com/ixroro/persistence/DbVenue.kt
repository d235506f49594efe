/*
 * Pairs a non-null eventId with nullable venue name, address and capacity; toString prints one
 * field per line.
 */
package com.ixroro.persistence

data class DbVenue(val eventId: String,
                            val name: String?,
                            val address: String?,
                            val capacity: Int?) {
  override fun toString(): String = """
  |DbVenue [
  |  eventId: $eventId
  |  name: $name
  |  address: $address
  |  capacity: $capacity
  |]
  """.trimMargin()
}
