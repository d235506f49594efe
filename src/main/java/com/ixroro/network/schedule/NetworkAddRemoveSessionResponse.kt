/*
 * Envelope of schedule add and remove; @Json maps token_expiry to tokenExpiry.
 */
package com.ixroro.network.schedule

import com.squareup.moshi.Json

data class NetworkAddRemoveSessionResponse(
    @Json(name = "token_expiry") val tokenExpiry: Long? = null,
    val result: NetworkAddRemoveSession
)
