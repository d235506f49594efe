package com.ixroro.network.event

/**
 * minTimeBeforeSessionStart is in seconds.
 */
data class NetworkVideoStreamPrivacy(
    val requireLoggedIn: Boolean,
    val requireRegisteredToSession: Boolean,
    val minTimeBeforeSessionStart: Long,
)
