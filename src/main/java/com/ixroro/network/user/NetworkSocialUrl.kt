package com.ixroro.network.user

/**
 * service names the site, e.g. Facebook or Twitter.
 */
data class NetworkSocialUrl(
    val service: String?,
    val url: String?,
)
