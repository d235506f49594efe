/*
 * Turns a map of sessions into a flat list of rows for the schedule list. Sessions are first
 * filtered by the date, venue and type or filter preferences, then grouped by sort date and start
 * time. buildScheduleSections turns each day into a header plus session rows, with seat, role and
 * time text taken from TimeBuilder and GetConfigDisplayMessageUseCase. buildScheduleItemData then
 * flattens those sections and may put a banner first. If no session passes the filters, the result
 * is an empty list with no banner.
 */
package com.ixroro.ui.schedule

import com.ixroro.models.SeatStatus
import com.ixroro.models.config.EventConfig
import com.ixroro.models.event.EventStrings
import com.ixroro.models.filter.FilterPreferences
import com.ixroro.models.session.Session
import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.config.GetConfigDisplayMessageUseCase
import com.ixroro.utils.TimeBuilder
import com.ixroro.utils.extensions.appendLineIfNeeded
import com.ixroro.utils.extensions.toInstantMillis

import java.util.SortedMap
import java.util.TreeMap

import javax.inject.Inject

class ScheduleDataHelper @Inject constructor(
    private val accountManager: AccountManager,
    private val timeBuilder: TimeBuilder,
    private val getConfigDisplayMessageUseCase: GetConfigDisplayMessageUseCase
) {

    fun generateScheduleItemData(
        sessionResults: Map<String, Session>,
        eventConfig: EventConfig,
        preferences: FilterPreferences,
        addTopBanner: Boolean
    ): List<ScheduleItemData> {
        // The outer TreeMap orders days by the natural order of their sortDate strings, and each
        // inner sorted map orders that day's sessions by startTime. Sessions that share a start
        // time stay in one list, in the order the filter produced them.
        val scheduleMap =
            TreeMap<String, SortedMap<Long, MutableList<Session>>>() // TreeMap<sortDate, <timestamp(millis), List<Session>>>

        val filteredSessions = sessionResults.values.filter {
            // A null or blank date or venue preference means there is no restriction on that
            // field.
            var meetsRequirements = preferences.date.isNullOrBlank() || it.sortDate == preferences.date

            if (meetsRequirements) {
                meetsRequirements =
                    preferences.venue.isNullOrBlank() || it.venue == preferences.venue
            }
            // A session passes if either a type or a filter matches. If no type is set to true and
            // no filter is set to true, both checks return false and every session is dropped.
            if (meetsRequirements) {
                meetsRequirements = hasMatchingType(it, preferences)
                        || hasMatchingFilter(it, preferences)
            }
            meetsRequirements
        }
        // For example, sessions A and B on one day starting at 900 and C on the same day starting
        // at 600 group as {600: [C], 900: [A, B]} under that day's key.
        filteredSessions.forEach { session ->
            val sortDate = session.sortDate
            if (scheduleMap.containsKey(sortDate)) {
                if (scheduleMap[sortDate]!!.containsKey(session.startTime)) {
                    scheduleMap[sortDate]!![session.startTime]!!.add(session)
                } else {
                    scheduleMap[sortDate]!![session.startTime] = mutableListOf(session)
                }
            } else {
                scheduleMap[sortDate] = sortedMapOf(Pair(session.startTime, mutableListOf(session)))
            }
        }

        return buildScheduleItemData(
            eventConfig,
            buildScheduleSections(eventConfig, scheduleMap),
            addTopBanner
        )
    }

    /**
     * Performing an INTERSECT on the list of true type filters and the list of session types & subtypes.
     * For sessions with no types, they can still pass by having "Untyped" in the types filter.
     */
    private fun hasMatchingType(session: Session, preferences: FilterPreferences): Boolean {
        // A preferred type matches if it appears among either the session's event types or its
        // subtypes.
        val eventTypes = session.eventTypes.map { it.value }
        val subTypes = session.eventSubtypes.map { it.value }

        val hasTypes = eventTypes.isNotEmpty() || subTypes.isNotEmpty()

        val typesFilterList =
            preferences.types.filter { it.value }.keys.toList() // getting all true types from prefs

        if (hasTypes) {
            typesFilterList.forEach {
                if (eventTypes.contains(it) || subTypes.contains(it)) {
                    return true
                }
            }
        } else { // if no types, need to flag untyped in filters
            // A session with neither types nor subtypes passes only when "Untyped" is set to true.
            // A typed session never reaches this branch, so "Untyped" alone does not let it
            // through.
            return typesFilterList.contains("Untyped")
        }
        return false
    }


    /**
     * Checks whether any of the true filters is among the session filters
     */
    private fun hasMatchingFilter(session: Session, preferences: FilterPreferences): Boolean {
        val allFilters = session.allFilters.map { it.value }
        // Only the filter keys whose preference value is true are checked against the session.
        val filter = preferences.filters.filter { it.value }.keys.toList()
        filter.forEach {
            if (allFilters.contains(it)) {
                return true // if found, we don't need to finish going through list
            }
        }
        return false
    }

    private fun buildScheduleSections(
        eventConfig: EventConfig,
        scheduleMap: TreeMap<String, SortedMap<Long, MutableList<Session>>>
    ): List<ScheduleSection> {
        val sections = mutableListOf<ScheduleSection>()
        // iterating through list in order of the sorted map
        scheduleMap.keys.forEach { key ->
            val sectionStartTime = timeBuilder.parseDate(key, eventConfig.useEventTimezoneOrNull())
            val headerData = ScheduleItemData.ScheduleHeaderData(
                sectionStartTime,
                timeBuilder.buildDisplayDateFromTime(
                    sectionStartTime.toInstantMillis(), eventConfig.useEventTimezoneOrNull(),
                    TimeBuilder.Format.DATE_LONG
                )
            )

            val scheduleData = mutableListOf<ScheduleItemData.ScheduleData>()
            // The entries are visited in ascending startTime order, so the rows within a day come
            // out sorted by start time.
            scheduleMap[key]!!.entries.forEach { entry ->
                entry.value.forEach { session ->

                    val seatsText =
                        if (SeatStatus.fromString(session.seatStatus) is SeatStatus.Free && session.availableSeats <= 0) {
                            ""
                        } else {
                            // A Free status with no available seats gives empty seat text. Every
                            // other case shows the configured message for the parsed seat status.
                            getConfigDisplayMessageUseCase.getForSeatStatus(
                                eventConfig.strings,
                                SeatStatus.fromString(session.seatStatus)
                            )
                        }

                    val scheduleItem = ScheduleItemData.ScheduleData(
                        session,
                        seatsText,
                        getRolesText(session, eventConfig.strings),
                        headerData.displayDate,
                        timeBuilder.buildDisplayTimeForTimeRange(
                            session.startTime,
                            session.endTime,
                            eventConfig.useEventTimezoneOrNull(),
                            TimeBuilder.Format.HOUR_MINUTE,
                            true
                        ),
                        accountManager.isSignedIn(),
                        false
                    )
                    scheduleData.add(scheduleItem)
                }
            }
            if (scheduleData.isNotEmpty()) {
                val section = ScheduleSection(
                    headerData,
                    scheduleData
                )
                sections.add(section)
            }
        }
        return sections
    }


    private fun buildScheduleItemData(
        eventConfig: EventConfig,
        sections: List<ScheduleSection>,
        addTopBanner: Boolean
    ): List<ScheduleItemData> {
        val sectionList = mutableListOf<ScheduleItemData>()
        // The banner is added only when at least one section exists, so an empty schedule stays
        // completely empty.
        if (sections.isNotEmpty()) {
            if (addTopBanner) {
                sectionList.add(
                    ScheduleItemData.ScheduleBannerData(
                        eventConfig
                    )
                )
            }
            sections.forEach { section ->
                if (section.scheduleData.isNotEmpty()) {
                    sectionList.add(section.headerData)
                    sectionList.addAll(section.scheduleData)
                }
            }
        }
        return sectionList
    }

    /**
     * Role lines are built in a fixed order: moderators, exhibitors, speakers, artists, then
     * sponsors.
     */
    private fun getRolesText(session: Session, eventStrings: EventStrings): String {
        val sb = StringBuilder()
        buildRolesText(sb, eventStrings, UserType.Moderator, session.moderators)
        buildRolesText(sb, eventStrings, UserType.Exhibitor, session.exhibitors)
        buildRolesText(sb, eventStrings, UserType.Speaker, session.speakers)
        buildRolesText(sb, eventStrings, UserType.Artist, session.artists)
        buildRolesText(sb, eventStrings, UserType.Sponsor, session.sponsors)
        return sb.toString()
    }

    private fun buildRolesText(
        stringBuilder: StringBuilder,
        eventStrings: EventStrings,
        userType: UserType,
        roles: List<Person>?
    ): StringBuilder {
        // The role label comes from the event strings and gets ": " appended, so the line reads
        // like "<label>: A, B".
        val personString = getPersonString(
            getConfigDisplayMessageUseCase.getForRole(eventStrings, userType) + ": ",
            roles,
            userType
        )
        stringBuilder.appendLineIfNeeded(personString)
        return stringBuilder
    }

    private fun getPersonString(typeName: String, persons: List<Person>?, userType: UserType): String {
        var personString = typeName
        // An empty list produces "" and so adds no role line. A null list skips both loops and
        // returns the label with ": ".
        if (persons != null && persons.isEmpty()) return ""

        // Sorting by customOrder applies only to speakers; otherwise the list order is kept.
        if (userType == UserType.Speaker) {
            // For speakers with customOrder 2 for "B" and 1 for "A", the result is "<label>: A,
            // B".
            persons?.sortedBy { it.customOrder }?.forEach {
                personString += "${it.name}, "
            }
        } else {
            persons?.forEach {
                personString += "${it.name}, "
            }
        }

        // Each name is followed by ", ", so the final separator is removed here. A label ending in
        // ": " is left as it is.
        return personString.removeSuffix(", ")
    }

}
