/*
 * A single-column row holding eventId, printed as a multi-line block.
 */
package com.ixroro.persistence

data class DbConversionAdEvents(
  val eventId: String
) {
  override fun toString(): String = """
  |DbConversionAdEvents [
  |  eventId: $eventId
  |]
  """.trimMargin()
}
