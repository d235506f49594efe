/*
 * Holds one named map point tied to a session, event and map type; name, title and coordinates may
 * each be null.
 */
package com.ixroro.persistence

data class DbMapFeature(

    val sessionId: String,

    val eventId: String,

    val mapType: String,

    val name: String?,

    val title: String?,

    val latitude: Double?,

    val longitude: Double?
  ) {

  override fun toString(): String {
    // Same margin layout as DbGeoMap; a missing coordinate prints as null.
    return """
  |DbMapFeature [
  |  sessionId: $sessionId
  |  eventId: $eventId
  |  mapType: $mapType
  |  name: $name
  |  title: $title
  |  latitude: $latitude
  |  longitude: $longitude
  |]
  """.trimMargin()
  }
}
