package com.ixroro.network.schedule

/**
 * status is the user's status for the session after the change, e.g. attending or waitlisted.
 */
data class NetworkAddRemoveSession(
    val status: String
)
