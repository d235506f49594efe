/*
 * Turns the use case's role flags into the list of user types present, with one entry per true
 * flag.
 */
package com.ixroro.repositories.person

import com.ixroro.models.user.UserType
import io.reactivex.functions.Function

internal object UserTypesFromRoles
    : Function<GetPersonUseCase.RolesWithPeople, List<UserType>> {

    override fun apply(data: GetPersonUseCase.RolesWithPeople): List<UserType> {
        // The order is fixed as Artist, Attendee, Exhibitor, Speaker, Sponsor, Volunteer, and with
        // no flags set the result is empty.
        val userTypes = mutableListOf<UserType>()
        if (data.hasArtists) userTypes += UserType.Artist
        if (data.hasAttendees) userTypes += UserType.Attendee
        if (data.hasExhibitors) userTypes += UserType.Exhibitor
        if (data.hasSpeakers) userTypes += UserType.Speaker
        if (data.hasSponsors) userTypes += UserType.Sponsor
        if (data.hasVolunteers) userTypes += UserType.Volunteer
        return userTypes.toList()
    }
}
