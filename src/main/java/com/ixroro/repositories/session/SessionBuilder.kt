/*
 * Turns the per-session data bundle that SessionDataZipper assembles into a finished Session. It
 * copies the fetched session and fills in its derived fields. Types and filters are grouped by
 * kind, and people are split into role lists. The color comes from the event config, and
 * attendance comes from whether a user session record was found.
 */
package com.ixroro.repositories.session

import com.ixroro.models.session.Session
import com.ixroro.models.session.SessionFilterType
import com.ixroro.models.session.SessionTypeType
import com.ixroro.models.user.UserType

import io.reactivex.functions.Function

/**
 * Based on all the data collected for the session and user, create a Session object
 */
internal object SessionBuilder : Function<GetSessionsUseCase.GetSessionDataSingle, Session> {
    override fun apply(data: GetSessionsUseCase.GetSessionDataSingle): Session {
        // userSession is the user's session record; only its presence is used, as isAttending.
        val (config, session, userSession, people, sessionTypes, customFields, sessionTypeFilters, files) =
            data

        // groupBy only creates keys that occur, so a kind with no entries is absent here and falls
        // back to an empty list in the copy below.
        val typesMap = sessionTypes.groupBy { it.type }
        val tagsMap = sessionTypeFilters.groupBy { it.type }
        // singleOrNull gives null both when no type has this sortOrder and when two or more do, so
        // either case yields the white default on the next line.
        val eventType = config.types.singleOrNull { it.sortOrder == session.eventTypeSort }
        val color: String = eventType?.color ?: "#FFFFFF"

        // Each list is filtered independently, so a person holding both the Speaker and Moderator
        // roles on any role entry appears in both speakers and moderators.
        val artists = people.filter { person -> person.roles.any { it.roles.contains(UserType.Artist.role) } }
        val exhibitors = people.filter { person -> person.roles.any { it.roles.contains(UserType.Exhibitor.role) } }
        val moderators = people.filter { person -> person.roles.any { it.roles.contains(UserType.Moderator.role) } }
        val speakers = people.filter { person -> person.roles.any { it.roles.contains(UserType.Speaker.role) } }
        val sponsors = people.filter { person -> person.roles.any { it.roles.contains(UserType.Sponsor.role) } }

        // Fields not named here keep the values of the fetched session.
        return session.copy(
            eventTypes = typesMap[SessionTypeType.TYPE] ?: listOf(),
            artists = artists,
            exhibitors = exhibitors,
            moderators = moderators,
            speakers = speakers,
            sponsors = sponsors,
            eventSubtypes = typesMap[SessionTypeType.SUBTYPE] ?: listOf(),
            audienceFilters = tagsMap[SessionFilterType.AUDIENCE] ?: listOf(),
            subjectFilters = tagsMap[SessionFilterType.SUBJECT] ?: listOf(),
            companyFilters = tagsMap[SessionFilterType.COMPANY] ?: listOf(),
            geoAreaFilters = tagsMap[SessionFilterType.GEO_AREA] ?: listOf(),
            colorString = color,
            isAttending = userSession.hasValue(),
            customFields = customFields,
            files = files
        )
    }
}
