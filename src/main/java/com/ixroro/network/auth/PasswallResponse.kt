/*
 * Holds a passwall reply with a nullable nested token and optional expiry.
 */
package com.ixroro.network.auth

data class PasswallResponse(
    val token_expiry: Long? = null,
    val result: Result
) {
    data class Result(
            val token: String?
    )
}
