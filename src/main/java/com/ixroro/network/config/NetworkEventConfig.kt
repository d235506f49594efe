package com.ixroro.network.config

import com.ixroro.network.event.NetworkEventPrivacy
import com.ixroro.network.event.NetworkEventType
import com.ixroro.network.event.NetworkEventVenue
import com.ixroro.network.event.NetworkFilter
import com.ixroro.network.event.NetworkVideoStreamPrivacy

/**
 * The event's config. JSON keys match the property names; start and end are in seconds.
 */
data class NetworkEventConfig(
    val base: String,
    val title: String?,
    val banner: String?,
    val sponsor_url: String?,
    val sponsor_banner: String?,
    val file_map: String?,
    val status: String?,
    val location: String?,
    val locale: String?,
    val start: Long,
    val end: Long,
    val timezone: String,
    val message: String?,
    val twitter_name: String?,
    val twitter_hash: String?,
    val modified: Long,
    val custom_page_enabled: Boolean,
    val hide_dir_artists: Boolean,
    val hide_dir_attendees: Boolean,
    val hide_dir_exhibitors: Boolean,
    val hide_dir_volunteers: Boolean,
    val registration_required: Boolean,
    val show_registration_flow: Boolean,
    val timezone_picker: Boolean,
    val geo_map: Boolean,
    val map: Boolean,
    val surveyenabled: Boolean,
    val twitter: Boolean,
    val waitlist_enabled: Boolean,
    val registration_form: NetworkRegistrationForm,
    val filters: List<NetworkFilter>?,
    val type: List<NetworkEventType>?,
    val venues: List<NetworkEventVenue>?,
    val privacy: NetworkEventPrivacy?,
    val video_stream_privacy: NetworkVideoStreamPrivacy?,
    val strings: NetworkEventStrings,
)
