/*
 * A custom filter from the event config; id, name and options may be null.
 */
package com.ixroro.network.event

data class NetworkFilter(
    val id: String?,
    val name: String?,
    val options: List<NetworkFilterOption>?,
)
