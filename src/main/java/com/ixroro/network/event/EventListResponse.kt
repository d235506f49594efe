/*
 * Holds the event search items, and the list defaults to empty.
 */
package com.ixroro.network.event

data class EventListResponse(
    val result: List<NetworkEventSearchItem> = listOf(),
)
