package com.ixroro.repositories.preferences

/**
 * A null field is left as stored.
 */
data class UserPreferencesUpdateData(
    val currentEventId: String? = null,
    val currentUserId: String? = null
)
