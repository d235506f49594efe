/*
 * Holds one session's schedule, location, media links and seat details; only id is required, and
 * every other property may be null.
 */
package com.ixroro.persistence

data class DbSession(
    val eventId: String?,
    val id: String,
    val sortType: Int?,
    val name: String?,
    val venue: String?,
    val address: String?,
    val description: String?,
    val availableSeats: Int?,
    val rsvpUrl: String?,
    val startTime: Long?,
    val endTime: Long?,
    val sortDate: String?,
    val mediaUrl: String?,
    val videoStreamUrl: String?,
    val latitude: String?,
    val longitude: String?,
    val shortLink: String?,
    val seatStatus: String?,
    val seatsTitle: String?,
    val isPinned: Boolean?
) {
    /**
     * Replaces only the generated toString with one labelled line per property; equals, hashCode
     * and copy still cover all twenty constructor properties.
     */
    override fun toString(): String = """
  |DbSession [
  |  eventId: $eventId
  |  id: $id
  |  sortType: $sortType
  |  name: $name
  |  venue: $venue
  |  address: $address
  |  description: $description
  |  availableSeats: $availableSeats
  |  rsvpUrl: $rsvpUrl
  |  startTime: $startTime
  |  endTime: $endTime
  |  sortDate: $sortDate
  |  mediaUrl: $mediaUrl
  |  videoStreamUrl: $videoStreamUrl
  |  latitude: $latitude
  |  longitude: $longitude
  |  shortLink: $shortLink
  |  seatStatus: $seatStatus
  |  seatsTitle: $seatsTitle
  |  isPinned: $isPinned
  |]
  """.trimMargin()
}
