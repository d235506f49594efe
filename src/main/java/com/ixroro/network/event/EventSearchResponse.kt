/*
 * Has the same result list as EventListResponse plus an optional token_expiry.
 */
package com.ixroro.network.event

data class EventSearchResponse(
    val token_expiry: Long? = null,
    val result: List<NetworkEventSearchItem> = listOf(),
)
