/*
 * Holds a sign-out reply; the expiry and the nested result string may be null.
 */
package com.ixroro.network.auth

data class SignOutResponse(
    val token_expiry: Long? = null,
    val result: Result
) {
    data class Result(
            val result: String?
    )
}
