/*
 * Holds a forgot-password reply: token expiry defaulting to null, plus a result message.
 */
package com.ixroro.network.auth

data class ForgotPasswordResponse(
    val token_expiry: Long? = null,
    val result: Result
) {
    data class Result(
            val message: String
    )
}
