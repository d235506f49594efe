package com.ixroro.network.schedule

import com.ixroro.network.user.NetworkPerson

/**
 * JSON keys match the property names. start and end are in seconds; startDateGroup is the
 * session's day as yyyy-MM-dd.
 */
data class NetworkSession(
    val id: String,
    val eventType: List<String>?,
    val eventSubtype: List<String>?,
    val eventTypeSort: Int,
    val name: String?,
    val venue: String?,
    val address: String?,
    val description: String?,
    val artists: List<NetworkPerson>?,
    val speakers: List<NetworkPerson>?,
    val moderators: List<NetworkPerson>?,
    val exhibitors: List<NetworkPerson>?,
    val sponsors: List<NetworkPerson>?,
    val seats: Int,
    val company: List<String>?,
    val audience: List<String>?,
    val subject: List<String>?,
    val geoArea: List<String>?,
    val rsvpUrl: String?,
    val start: Long?,
    val end: Long?,
    val startDateGroup: String,
    val mediaUrl: String?,
    val videoStream: String?,
    val lat: String?,
    val lon: String?,
    val shortLink: String?,
    val customFields: List<NetworkCustomField>?,
    val seatsStatus: String?,
    val seatsTitle: String?,
    val files: List<NetworkFile>?,
    val colorString: String,
    val pinned: Boolean,
)
