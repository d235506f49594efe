/*
 * Checks TimeBuilder's formatting and parsing at fixed instants, with the zone given on each call:
 * 13:00 UTC is 9:00 in New York (UTC−4 in September) and 22:00 in Tokyo (UTC+9). The Robolectric
 * config runs a plain Application instead of the app's own, so setUp has to load the ThreeTen time
 * zone data itself.
 */
package com.ixroro.utils

import android.app.Application
import com.ixroro.utils.extensions.toInstantMillis
import com.jakewharton.threetenabp.AndroidThreeTen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.ixroro.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A session from 13:00 to 14:30 UTC on 1 September 2021, shown in the event's time zone: a schedule
 * row, a range past midnight (session details) and an event's dates (discovery).
 */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class TimeBuilderTest {

    private val timeBuilder = TimeBuilder()
    private val start = 1630501200000L
    /**
     * 90 × 60 × 1000 = 5,400,000 ms, so end falls at 14:30 UTC.
     */
    private val end = start + 90 * 60 * 1000

    @Before
    fun setUp() {
        AndroidThreeTen.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun timeRangeIsShownInTheEventTimeZone() {
        assertEquals("9:00 AM - 10:30 AM EDT",
            timeBuilder.buildDisplayTimeForTimeRange(start, end, "America/New_York", TimeBuilder.Format.HOUR_MINUTE, true))
        // Four hours from 22:00 in Tokyo ends at 2:00 the next day, so this format writes a date
        // at both ends.
        assertEquals("Sep 1, 10:00 PM - Sep 2, 2:00 AM",
            timeBuilder.buildDisplayTimeForTimeRange(start, start + 4 * 3600 * 1000, "Asia/Tokyo", TimeBuilder.Format.RANGE))
        // Both ends fall in 2021, and the year is written once, at the end.
        assertEquals("Sep 1 - Sep 3, 2021",
            timeBuilder.buildDisplayTimeForTimeRange(start, start + 2 * 86400000L, "UTC", TimeBuilder.Format.RANGE_SHORT_DATE))
    }

    @Test
    fun sessionDayIsParsedAndShownInTheEventTimeZone() {
        val day = timeBuilder.parseDate("2021-09-01", "America/New_York")
        // Midnight of 1 September in New York is 04:00 UTC, nine hours before start: 1630501200000
        // − 32,400,000.
        assertEquals(1630468800000L, day.toInstantMillis())
        assertEquals("Wednesday, September 1",
            timeBuilder.buildDisplayDateFromTime(day.toInstantMillis(), "America/New_York", TimeBuilder.Format.DATE_LONG))
    }
}
