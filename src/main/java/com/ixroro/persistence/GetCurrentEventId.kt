/*
 * Wraps one nullable currentEventId; toString prints it in a block.
 */
package com.ixroro.persistence

data class GetCurrentEventId(val currentEventId: String?) {
  override fun toString(): String = """
  |GetCurrentEventId [
  |  currentEventId: $currentEventId
  |]
  """.trimMargin()
}
