/*
 * A map marker as received from the map call.
 */
package com.ixroro.network.assets

/**
 * A GeoJSON-like point; coordinates are [longitude, latitude].
 */
data class NetworkMapFeature(
    val sessionId: String,
    val properties: Properties,
    val geometry: Geometry,
) {
    data class Properties(
            val name: String?,
            val title: String?
    )

    /**
     * Index 0 is the longitude and index 1 the latitude, the reverse of the order in Coordinates.
     */
    data class Geometry(
            val coordinates: List<Double>
    )
}
