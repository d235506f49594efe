/*
 * A file row where only path is required; sessionId and name may be null.
 */
package com.ixroro.persistence

data class DbFile(
  val sessionId: String?,
  val name: String?,
  val path: String
) {
  override fun toString(): String = """
  |DbFile [
  |  sessionId: $sessionId
  |  name: $name
  |  path: $path
  |]
  """.trimMargin()
}
