package com.ixroro.network.config

/**
 * The event's own wording; any missing string is null.
 */
data class NetworkEventStrings(
    val limited: String?,
    val filling: String?,
    val free: String?,
    val full: String?,
    val waitlisted: String?,
    val ticketing_message_waitlisted: String?,
    val sponsors_lvl_0: String?,
    val sponsors_lvl_1: String?,
    val sponsors_lvl_2: String?,
    val sponsors_lvl_3: String?,
    val artists: String?,
    val moderators: String?,
    val attendees: String?,
    val exhibitors: String?,
    val sponsors: String?,
    val speakers: String?,
    val volunteers: String?,
    val rsvp: String?,
)
