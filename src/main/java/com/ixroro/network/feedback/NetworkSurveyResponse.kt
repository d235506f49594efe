/*
 * Envelope of the survey fetch; result is null when absent.
 */
package com.ixroro.network.feedback

data class NetworkSurveyResponse(
    val token_expiry: Long? = null,
    val result: NetworkSurvey?
)
