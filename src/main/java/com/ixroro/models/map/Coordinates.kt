/*
 * A point given as latitude and longitude for the map models.
 */
package com.ixroro.models.map

data class Coordinates(val latitude: Double, val longitude: Double)
