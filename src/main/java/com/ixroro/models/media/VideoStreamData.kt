/*
 * Each state carries what the session screen needs: a URL to play, or a lock whose message
 * explains why the stream is closed.
 */
package com.ixroro.models.media

/**
 * What the session screen shows for a session's video stream.
 */
sealed class VideoStreamData {
    object NoVideoStream : VideoStreamData()

    data class ShowVideoStream(val url: String) : VideoStreamData()

    data class LockedByTime(val minTimeBeforeSessionStart: Long) : VideoStreamData() {
        /**
         * Integer division turns milliseconds into whole minutes, so 1800000 gives 30 and 90000
         * gives 1.
         */
        val message = "The video stream opens ${minTimeBeforeSessionStart / 60000} minutes before the session starts."
    }

    object LockedByRegistration : VideoStreamData() {
        const val message = "Add this session to your schedule to watch the video stream."
    }

    object LockedBySignIn : VideoStreamData() {
        const val message = "Sign in to watch the video stream."
    }
}
