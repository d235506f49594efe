/*
 * String helpers for email checks, HTML, comma lists, initials and '|'-separated session fields.
 */
package com.ixroro.utils.extensions

import android.os.Build
import android.text.Html
import android.util.Patterns

val String.isEmail: Boolean
        get() = Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String?.fromHtml(): CharSequence = when {
    isNullOrBlank() -> ""
    // On API 24 and above, compact mode is used; older versions fall back to the single-argument
    // call.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
    else -> @Suppress("DEPRECATION") Html.fromHtml(this)
}

fun List<String>.toCsvString(): String = if (isEmpty()) "" else joinToString(",")

fun String?.csvToList(): List<String> {
    // Blank entries are dropped, so "a,,b" gives [a, b].
    return if (this == null || isBlank()) emptyList()
    else split(',').filter { it.isNotBlank() }
}

fun String?.getInitials(): String {
    // Blank or null input returns the fixed string "Sched".
    if (this.isNullOrBlank()) return "Sched"

    val builder = StringBuilder()
    for (word in split(" ")) {
        if (word.isNotBlank() && word[0].isLetter()) {
            builder.append(word[0])
        }

        // The check runs after each append, so at most three initials are kept: "Ada Byron King
        // Lovelace" gives "ABK".
        if (builder.length > 2) {
            return builder.toString()
        }
    }

    return builder.toString()
}

// Start and end times are the last two '|'-separated parts.
fun String.getSessionTime(): String {
    // For "x|10:00|11:00" the result is "10:00-11:00"; one part or a "TBA" end gives "TBA".
    val times = split('|')
    return if (
        times.size < 2
        || times[times.size - 2] == "TBA"
        || times[times.size - 1] == "TBA"
    ) {
        "TBA"
    } else {
        "${times[times.size - 2]}-${times[times.size - 1]}"
    }
}

fun String.getStartTimeStamp(): Long {
    return try {
        // An empty or non-numeric first part throws NumberFormatException and ends up as
        // Long.MIN_VALUE.
        split("|")[0].toLong()
    } catch (exception: NumberFormatException) {
        Long.MIN_VALUE
    }
}

fun String.getEndTimeStamp(): Long {
    if (isBlank()) return Long.MIN_VALUE

    return try {
        // "1500" has no second part, so getOrNull gives null and the result is Long.MIN_VALUE.
        split("|").getOrNull(1)?.toLong() ?: Long.MIN_VALUE
    } catch (exception: NumberFormatException) {
        Long.MIN_VALUE
    }
}

fun String?.getOrDefault(default: String = ""): String =
    if (this.isNullOrBlank()) default else this

/**
 * Returns null when the values are equal under ==.
 */
fun <T> changedValueOrNull(currentValue: T, changedValue: T): T? =
    if (currentValue == changedValue) null else changedValue
