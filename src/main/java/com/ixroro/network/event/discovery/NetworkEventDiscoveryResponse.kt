/*
 * Wraps required discovery data with an optional token expiry that defaults to null.
 */
package com.ixroro.network.event.discovery

data class NetworkEventDiscoveryResponse(
    val token_expiry: Long? = null,
    val result: NetworkDiscoveryData
)
