/*
 * Converts epoch milliseconds to zoned times and seconds to milliseconds.
 */
package com.ixroro.utils.extensions

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

fun Long?.toDateTime(timeZoneId: String = ZoneId.systemDefault().id): ZonedDateTime {
    // Null and the Long.MIN_VALUE sentinel from getStartTimeStamp/getEndTimeStamp both map to the
    // epoch (0 ms) in the given zone.
    return if (this == null || this == Long.MAX_VALUE || this == Long.MIN_VALUE) {
        ZonedDateTime.ofInstant(Instant.ofEpochMilli(0), ZoneId.of(timeZoneId))
    } else {
        ZonedDateTime.ofInstant(Instant.ofEpochMilli(this), ZoneId.of(timeZoneId))
    }
}

fun Long.secondsToMillis(): Long {
    return this * 1000
}
