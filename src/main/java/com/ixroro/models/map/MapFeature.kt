package com.ixroro.models.map

/**
 * A marker of a map, tied to a session by its id.
 */
data class MapFeature(
    val sessionId: String,
    val name: String,
    val title: String,
    val coordinates: Coordinates,
)
