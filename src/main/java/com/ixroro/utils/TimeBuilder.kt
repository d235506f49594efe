/*
 * Turns epoch-millisecond timestamps into zoned date-times and display strings, resolving the zone
 * on every call through zoneId. Single times use a Format's pattern; ranges pick their shape from
 * the Format and from whether both ends fall on the same local day. Nothing is cached: the
 * current-time getters read the clock on each access, and the only shared values are the immutable
 * formatters built once per Format constant and in the companion.
 */
package com.ixroro.utils

import com.ixroro.utils.extensions.toDateTime
import javax.inject.Inject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Times are epoch milliseconds. A null or blank time zone id means the device's zone.
 */
class TimeBuilder @Inject constructor() {

    val currentTime: ZonedDateTime
        get() = ZonedDateTime.now()

    val currentTimeInMillis: Long
        get() = System.currentTimeMillis()

    fun convertToCurrentTime(time: Long): ZonedDateTime = time.toDateTime()

    fun convertToLocalTime(time: Long, timeZoneId: String?): LocalDateTime =
        time.toDateTime(zoneId(timeZoneId)).toLocalDateTime()

    /**
     * Reads a "yyyy-MM-dd" day (a session's sortDate) as the start of that day in the zone.
     */
    fun parseDate(date: String, timeZoneId: String?): ZonedDateTime =
        LocalDate.parse(date).atStartOfDay(ZoneId.of(zoneId(timeZoneId)))

    fun buildDisplayDateFromTime(time: Long, timeZoneId: String?, format: Format): String =
        time.toDateTime(zoneId(timeZoneId)).format(format.formatter)

    /**
     * For example "9:00 AM - 10:30 AM", with " EDT" added when showTimeZone is set. RANGE adds the
     * dates when the range crosses midnight; RANGE_SHORT_DATE gives "Sep 1 - Sep 3, 2021".
     */
    fun buildDisplayTimeForTimeRange(
        start: Long,
        end: Long,
        timeZoneId: String? = null,
        format: Format,
        showTimeZone: Boolean = false
    ): String {
        val startTime = start.toDateTime(zoneId(timeZoneId))
        val endTime = end.toDateTime(zoneId(timeZoneId))
        // Compared as local dates in the chosen zone, so the same two instants can be one day in
        // one zone and two in another.
        val sameDay = startTime.toLocalDate() == endTime.toLocalDate()
        // Worked cases: RANGE_SHORT_DATE on one day gives "Sep 1, 2021"; over days "Sep 1 - Sep 3,
        // 2021", with only the end's year. RANGE across midnight gives "Sep 1, 11:00 PM - Sep 2,
        // 1:00 AM"; any other case joins the two times, as in "9:00 AM - 10:30 AM".
        val range = when {
            format == Format.RANGE_SHORT_DATE && sameDay -> "${startTime.format(format.formatter)}, ${endTime.year}"
            format == Format.RANGE_SHORT_DATE ->
                "${startTime.format(format.formatter)} - ${endTime.format(format.formatter)}, ${endTime.year}"
            format == Format.RANGE && !sameDay -> "${startTime.format(DAY_TIME)} - ${endTime.format(DAY_TIME)}"
            else -> "${startTime.format(format.formatter)} - ${endTime.format(format.formatter)}"
        }
        // The zone abbreviation is read from the end time, so a range crossing a daylight-saving
        // change shows the end's abbreviation.
        return if (showTimeZone) "$range ${endTime.format(ZONE)}" else range
    }

    /**
     * Returns an id string; callers that need a ZoneId pass it to ZoneId.of, which throws for an
     * id it does not know.
     */
    private fun zoneId(timeZoneId: String?): String =
        if (timeZoneId.isNullOrBlank()) ZoneId.systemDefault().id else timeZoneId

    /**
     * RANGE and HOUR_MINUTE share one pattern; RANGE differs only in the branch it selects in
     * buildDisplayTimeForTimeRange.
     */
    enum class Format(pattern: String) {
        DATE_LONG("EEEE, MMMM d"),
        DATE_LONG_WITH_TIME("MMMM d, yyyy h:mm a"),
        HOUR_MINUTE("h:mm a"),
        RANGE("h:mm a"),
        RANGE_SHORT_DATE("MMM d");

        val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern(pattern)
    }

    /**
     * DAY_TIME adds the date to each end of a range that crosses midnight; ZONE gives the short
     * zone name.
     */
    companion object {
        private val DAY_TIME = DateTimeFormatter.ofPattern("MMM d, h:mm a")
        private val ZONE = DateTimeFormatter.ofPattern("zzz")
    }
}
