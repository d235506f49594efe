/*
 * Wraps a list of sessions and an optional token expiry from JSON.
 */
package com.ixroro.network.schedule

import com.squareup.moshi.Json

data class NetworkSessionResponse(
    @Json(name = "token_expiry") val tokenExpiry: Long? = null,
    val result: List<NetworkSession> = emptyList()
)
