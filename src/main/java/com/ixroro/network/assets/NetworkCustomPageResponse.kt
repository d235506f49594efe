/*
 * Envelope of the custom page call: an optional token_expiry plus the page.
 */
package com.ixroro.network.assets

data class NetworkCustomPageResponse(
    val token_expiry: Long? = null,
    val result: NetworkCustomPage
)
