/*
 * A row with a required eventId and nullable status, caption and content, printed one field per
 * line.
 */
package com.ixroro.persistence

data class DbCustomPage(
  val eventId: String,
  val status: String?,
  val caption: String?,
  val content: String?
) {
  override fun toString(): String = """
  |DbCustomPage [
  |  eventId: $eventId
  |  status: $status
  |  caption: $caption
  |  content: $content
  |]
  """.trimMargin()
}
