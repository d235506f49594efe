/*
 * Envelope of the fetch-user and update-user calls, with a non-null user.
 */
package com.ixroro.network.user

data class NetworkUserResponse(
    val token_expiry: Long? = null,
    val result: NetworkUser
)
