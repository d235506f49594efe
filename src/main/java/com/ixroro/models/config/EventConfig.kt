package com.ixroro.models.config

import com.ixroro.models.Type
import com.ixroro.models.Venue
import com.ixroro.models.event.EventPrivacy
import com.ixroro.models.event.EventStrings
import com.ixroro.models.event.VideoStreamPrivacy
import com.ixroro.models.filter.Filter
import com.ixroro.models.registration.RegistrationField

/**
 * The configuration of one event. Times are in milliseconds.
 */
data class EventConfig(
    val eventId: String,
    val title: String,
    val baseUrl: String,
    val bannerUrl: String,
    val sponsorUrl: String,
    val sponsorBanner: String,
    val fileMapUrl: String,
    val status: String,
    val location: String,
    val locale: String,
    val startTime: Long,
    val endTime: Long,
    val timeZone: String,
    val message: String,
    val twitterHandle: String,
    val twitterHashTag: String,
    val lastModified: Long,
    val showCustomPage: Boolean,
    val hideArtistDirectory: Boolean,
    val hideAttendeeDirectory: Boolean,
    val hideExhibitorDirectory: Boolean,
    val hideVolunteerDirectory: Boolean,
    val registrationRequired: Boolean,
    val showRegistrationForm: Boolean,
    val isRegistrationFormSkippable: Boolean,
    val showDeviceTime: Boolean,
    val showGeoMap: Boolean,
    val showMap: Boolean,
    val surveyEnabled: Boolean,
    val showTwitter: Boolean,
    val waitlistEnabled: Boolean,
    val registrationIntro: String,
    val filters: List<Filter>,
    val registrationFields: List<RegistrationField>,
    val types: List<Type>,
    val venues: List<Venue>,
    val eventPrivacy: EventPrivacy,
    val videoStreamPrivacy: VideoStreamPrivacy,
    val strings: EventStrings,
) {
    /**
     * The event's time zone id, or null (the device's zone) when the event shows device time.
     */
    fun useEventTimezoneOrNull(): String? = if (showDeviceTime) null else timeZone
}
