/*
 * Converts a zoned time to epoch milliseconds, the inverse of toDateTime.
 */
package com.ixroro.utils.extensions

import org.threeten.bp.ZonedDateTime

fun ZonedDateTime.toInstantMillis(): Long = this.toInstant().toEpochMilli()
