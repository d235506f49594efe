/*
 * Wraps one nullable currentUserId; toString prints it in a block.
 */
package com.ixroro.persistence

data class GetCurrentUserId(val currentUserId: String?) {
  override fun toString(): String = """
  |GetCurrentUserId [
  |  currentUserId: $currentUserId
  |]
  """.trimMargin()
}
