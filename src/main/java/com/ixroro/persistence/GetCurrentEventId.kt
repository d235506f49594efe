package com.ixroro.persistence

/**
 * The wrapped id is nullable; callers must handle a row with no current event id.
 */
internal data class GetCurrentEventId(val currentEventId: String?) {
  override fun toString(): String = """
  |GetCurrentEventId [
  |  currentEventId: $currentEventId
  |]
  """.trimMargin()
}
