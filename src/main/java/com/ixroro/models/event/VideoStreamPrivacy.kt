package com.ixroro.models.event

/**
 * A negative minTimeBeforeSessionStart (ms) means the stream is never locked by time.
 */
data class VideoStreamPrivacy(
    val requireSignIn: Boolean,
    val requireRegisteredToSession: Boolean,
    val minTimeBeforeSessionStart: Long,
)
