/*
 * One option of a NetworkFilter; id and name may be null.
 */
package com.ixroro.network.event

data class NetworkFilterOption(
    val id: String?,
    val name: String?,
)
