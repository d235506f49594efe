/*
 * Holds one schedule session in app form: its types and subtypes, its people by role, its filter
 * tags, times, location, media and files, and the user's attending and pinned state. allFilters
 * joins the four filter lists into one list.
 */
package com.ixroro.models.session

import com.ixroro.models.File
import com.ixroro.models.user.Person

/**
 * A session of the schedule. Callers pass isAttending by position, so the order of the parameters
 * matters. Times are in milliseconds; sortDate is the day the session is grouped under.
 */
data class Session(
    val id: String,
    val eventTypes: List<SessionType>,
    val eventTypeSort: Int,
    val eventSubtypes: List<SessionType>,
    val name: String,
    val venue: String,
    val address: String,
    val description: String,
    val artists: List<Person>,
    val speakers: List<Person>,
    val moderators: List<Person>,
    val exhibitors: List<Person>,
    val sponsors: List<Person>,
    val availableSeats: Int,
    val companyFilters: List<SessionTypeFilter>,
    val audienceFilters: List<SessionTypeFilter>,
    val subjectFilters: List<SessionTypeFilter>,
    val geoAreaFilters: List<SessionTypeFilter>,
    val rsvpUrl: String,
    val startTime: Long,
    val endTime: Long,
    val sortDate: String,
    val mediaUrl: String,
    val videoStreamUrl: String,
    val latitude: String,
    val longitude: String,
    val shortLink: String,
    val customFields: List<CustomField>,
    val seatStatus: String,
    val seatsTitle: String,
    val files: List<File>,
    val colorString: String,
    val isAttending: Boolean,
    val isPinned: Boolean,
) {
    /**
     * A getter, so the list is rebuilt on every read, in company, audience, subject and geo-area
     * order, and an entry found in two lists appears twice.
     */
    val allFilters: List<SessionTypeFilter>
        get() = companyFilters + audienceFilters + subjectFilters + geoAreaFilters
}
