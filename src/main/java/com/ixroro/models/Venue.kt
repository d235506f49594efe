/*
 * One venue of an event, as listed in EventConfig.venues.
 */
package com.ixroro.models

data class Venue(
    val address: String,
    val name: String,
    val capacity: Int,
)
