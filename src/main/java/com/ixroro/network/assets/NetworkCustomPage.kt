/*
 * The custom page as the server sends it; caption may be absent.
 */
package com.ixroro.network.assets

data class NetworkCustomPage(
    val status: String,
    val caption: String?,
    val content: String,
)
