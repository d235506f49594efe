/*
 * Holds a sign-in reply with a non-null nested token and optional expiry.
 */
package com.ixroro.network.auth

data class SignInResponse(
    val token_expiry: Long? = null,
    val result: Result
) {
    data class Result(
            val token: String
    )
}
