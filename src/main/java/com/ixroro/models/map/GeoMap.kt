/*
 * A map's place name, center, default zoom, time zone and markers.
 */
package com.ixroro.models.map

data class GeoMap(
    val location: String,
    val center: Coordinates,
    val defaultZoom: Float,
    val timeZone: String,
    val mapFeatures: List<MapFeature>,
)
