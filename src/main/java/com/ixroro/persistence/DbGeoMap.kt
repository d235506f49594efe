/*
 * Holds one map's settings; eventId and mapType are required, and every other field may be null.
 */
package com.ixroro.persistence

data class DbGeoMap(

    val eventId: String,

    val mapType: String,

    val location: String?,

    val centerLatitude: Double?,

    val centerLongitude: Double?,

    val defaultZoom: Float?,

    val timeZone: String?
  ) {

  override fun toString(): String {
    // trimMargin strips each line up to its '|' and drops the blank first and last lines; a null
    // field prints as null.
    return """
  |DbGeoMap [
  |  eventId: $eventId
  |  mapType: $mapType
  |  location: $location
  |  centerLatitude: $centerLatitude
  |  centerLongitude: $centerLongitude
  |  defaultZoom: $defaultZoom
  |  timeZone: $timeZone
  |]
  """.trimMargin()
  }
}
