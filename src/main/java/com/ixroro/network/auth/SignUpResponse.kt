/*
 * Holds a sign-up reply: optional expiry plus nested account fields, where modified defaults to
 * zero.
 */
package com.ixroro.network.auth

data class SignUpResponse(
    val token_expiry: Long? = null,
    val result: Result
) {
    data class Result(
            val status: String,
            val username: String,
            val password: String,
            val id: String,
            val modified: Long = 0
    )
}
