/*
 * A venue as listed in the event config, with its name, address and nums.
 */
package com.ixroro.network.event

data class NetworkEventVenue(
    val address: String?,
    val name: String?,
    val nums: Int,
)
