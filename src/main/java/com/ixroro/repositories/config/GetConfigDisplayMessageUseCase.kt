/*
 * Maps seat status, user role and sponsor level to the matching display text held in an
 * EventStrings instance. It keeps no state and has no dependencies.
 */
package com.ixroro.repositories.config

import com.ixroro.models.SeatStatus
import com.ixroro.models.event.EventStrings
import com.ixroro.models.user.UserType
import javax.inject.Inject

class GetConfigDisplayMessageUseCase @Inject constructor() {

    /**
     * A SeatStatus not listed here yields an empty string rather than an error.
     */
    fun getForSeatStatus(eventStrings: EventStrings, seatStatus: SeatStatus): String =
        when (seatStatus) {
            is SeatStatus.Free -> eventStrings.free
            is SeatStatus.Full -> eventStrings.full
            is SeatStatus.Filling -> eventStrings.filling
            is SeatStatus.Limited -> eventStrings.limited
            is SeatStatus.Waitlisted -> eventStrings.waitlisted
            else -> ""
        }

    /**
     * Any UserType outside the seven matched here gets an empty string.
     */
    fun getForRole(eventStrings: EventStrings, userType: UserType): String =
        when (userType) {
            is UserType.Attendee -> eventStrings.attendees
            is UserType.Artist -> eventStrings.artists
            is UserType.Exhibitor -> eventStrings.exhibitors
            is UserType.Moderator -> eventStrings.moderators
            is UserType.Volunteer -> eventStrings.volunteers
            is UserType.Speaker -> eventStrings.speakers
            is UserType.Sponsor -> eventStrings.sponsors
            else -> ""
        }

    /**
     * Levels run from 0 to 3, so a level of 4 or a negative level falls to else and returns an
     * empty string.
     */
    fun getForSponsorLevel(eventStrings: EventStrings, sponsorLevel: Int): String =
        when (sponsorLevel) {
            0 -> eventStrings.sponsorsLevelZero
            1 -> eventStrings.sponsorsLevelOne
            2 -> eventStrings.sponsorsLevelTwo
            3 -> eventStrings.sponsorsLevelThree
            else -> ""
        }
}
