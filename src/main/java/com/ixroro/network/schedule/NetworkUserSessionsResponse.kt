/*
 * Pairs a list of user sessions with an optional token expiry from JSON.
 */
package com.ixroro.network.schedule

import com.squareup.moshi.Json

data class NetworkUserSessionsResponse(
    @Json(name = "token_expiry") val tokenExpiry: Long? = null,
    val result: List<NetworkUserSession> = emptyList()
)
