package com.ixroro.models.event

/**
 * The bunch of localized strings available for the event.
 *
 * @property limited attendance is limited.
 * @property filling the event is almost full.
 * @property free the event is free of charge.
 * @property full the event is full.
 * @property waitlisted the event is waitlisted.
 * @property ticketingMessageWaitlisted ticketing message for a waitlisted event.
 * @property sponsorsLevelZero sponsors corresponding to the level zero.
 * @property sponsorsLevelOne sponsors corresponding to the level one.
 * @property sponsorsLevelTwo sponsors corresponding to the level two.
 * @property sponsorsLevelThree sponsors corresponding to the level three.
 * @property artists word "artists" for the event.
 * @property moderators word "moderators" for the event.
 * @property attendees word "attendees" for the event.
 * @property exhibitors word "exhibitors" for the event.
 * @property sponsors word "sponsors" for the event.
 * @property speakers word "speakers" for the event.
 * @property volunteers word "volunteers" for the event.
 * @property rsvp word "RSVP" for the event.
 */
data class EventStrings(
    val limited: String,
    val filling: String,
    val free: String,
    val full: String,
    val waitlisted: String,
    val ticketingMessageWaitlisted: String,
    val sponsorsLevelZero: String,
    val sponsorsLevelOne: String,
    val sponsorsLevelTwo: String,
    val sponsorsLevelThree: String,
    val artists: String,
    val moderators: String,
    val attendees: String,
    val exhibitors: String,
    val sponsors: String,
    val speakers: String,
    val volunteers: String,
    val rsvp: String,
)
