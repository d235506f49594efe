/*
 * A survey as received: its render state string and its items, both optional.
 */
package com.ixroro.network.feedback

data class NetworkSurvey(
    val renderstate: String? = null,
    val survey: List<NetworkSurveyItem>? = null,
)
