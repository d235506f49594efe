/*
 * Builds the final session map for one event by enriching each incoming session with data gathered
 * from separate lookups. Its one apply step takes a bundle of per-session maps and a shared people
 * list. It walks every session entry, fills in people by role, types, subtypes, custom fields,
 * filters, files, a display color and attendance, and re-keys the copies by session id.
 */
package com.ixroro.repositories.session

import com.ixroro.models.Type
import com.ixroro.models.session.Session
import com.ixroro.models.session.SessionFilterType
import com.ixroro.models.session.SessionRoles
import com.ixroro.models.session.SessionTypeType
import com.ixroro.models.user.UserType

import io.reactivex.functions.Function

/** Combines session info from multiple maps coming from Rx */
internal object SessionDataAssembler :
    Function<
        GetSessionsUseCase.GetSessionsData,
        Map<String, Session>
    > {
    override fun apply(data: GetSessionsUseCase.GetSessionsData): Map<String, Session> {
        // Destructuring is positional, so the order of these names must match the component order
        // of GetSessionsData.
        val (event, sessions, userSessions, people, sessionTypes, customFields, sessionFilters, files) = data
        val sessionList: List<Session> = sessions.map { entry ->
            val userSession = userSessions[entry.key]
            // Each per-session lookup uses the map key, and a missing key falls back to an empty
            // list rather than null.
            val types =
                sessionTypes[entry.key] ?: emptyList()
            // Grouping by kind lets one list feed both eventTypes and eventSubtypes below.
            val groupedTypes = types.groupBy { it.type }
            val filters =
                sessionFilters[entry.key] ?: emptyList()
            val groupedFilter =
                filters.groupBy { it.type }
            // Only a single matching event type yields a color
            val typeForColor = event.types.singleOrNull {
                    // singleOrNull returns null both for zero matches and for two or more, so a
                    // duplicate sort order also falls back to white.
                    type: Type -> type.sortOrder == entry.value.eventTypeSort
            }
            val color = typeForColor?.color ?: "#FFFFFF"
            return@map entry.value.copy(
                artists = people.filter { person -> (person.roles.any {
                        // A person goes into every list whose role they hold for this session id,
                        // so the same person can appear as both speaker and moderator.
                        role: SessionRoles -> role.sessionId == entry.value.id
                        && role.roles.contains(UserType.Artist.role) }) },
                exhibitors = people.filter { person -> (person.roles.any {
                        role: SessionRoles -> role.sessionId == entry.value.id
                        && role.roles.contains(UserType.Exhibitor.role) }) },
                moderators = people.filter { person -> (person.roles.any {
                        role: SessionRoles -> role.sessionId == entry.value.id
                        && role.roles.contains(UserType.Moderator.role) }) },
                speakers = people.filter { person -> (person.roles.any {
                        role: SessionRoles -> role.sessionId == entry.value.id
                        && role.roles.contains(UserType.Speaker.role) }) },
                sponsors = people.filter { person -> (person.roles.any {
                        role: SessionRoles -> role.sessionId == entry.value.id
                        && role.roles.contains(UserType.Sponsor.role) }) },
                eventTypes = (groupedTypes[SessionTypeType.TYPE] ?: emptyList()),
                eventSubtypes = (groupedTypes[SessionTypeType.SUBTYPE] ?: emptyList()),
                customFields = (customFields[entry.key] ?: emptyList()),
                audienceFilters = (groupedFilter[SessionFilterType.AUDIENCE] ?: emptyList()),
                companyFilters = (groupedFilter[SessionFilterType.COMPANY] ?: emptyList()),
                geoAreaFilters = (groupedFilter[SessionFilterType.GEO_AREA] ?: emptyList()),
                subjectFilters = (groupedFilter[SessionFilterType.SUBJECT] ?: emptyList()),
                files = (files[entry.key] ?: emptyList()),
                colorString = color,
                isAttending = (userSession != null)
            )
        }
        // Re-keys by each copy's id, and if two entries share an id the later one wins.
        return sessionList.associateBy { it.id }
    }
}
