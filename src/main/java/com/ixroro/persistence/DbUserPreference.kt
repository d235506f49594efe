/*
 * Immutable preference record holding current event and user ids, both nullable, under a required
 * id.
 */
package com.ixroro.persistence

/**
 * User preference.
 */
data class DbUserPreference(
    val id: String,
    val currentEventId: String?,
    val currentUserId: String?
) {
    /**
     * Nulls render as "null" in this trimmed multi-line dump.
     */
    override fun toString(): String = """
        |DbUserPreference [
        |  id: $id
        |  currentEventId: $currentEventId
        |  currentUserId: $currentUserId
        |]
        """.trimMargin()
}
