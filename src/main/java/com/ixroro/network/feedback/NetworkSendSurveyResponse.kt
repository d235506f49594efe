/*
 * Envelope of the survey send call; result or its status may be null.
 */
package com.ixroro.network.feedback

/**
 * The survey was saved when result.status is "OK".
 */
data class NetworkSendSurveyResponse(
    val token_expiry: Long? = null,
    val result: Result?
) {
    data class Result(
            val status: String?
    )
}
