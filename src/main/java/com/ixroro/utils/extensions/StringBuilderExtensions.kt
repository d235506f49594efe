/*
 * Joins non-blank values with line breaks.
 */
package com.ixroro.utils.extensions

fun StringBuilder.appendLineIfNeeded(value: String): StringBuilder {
    if (value.isNotBlank()) {
        // A line break goes in only between values, never before the first one.
        if (isNotEmpty()) appendln()
        append(value)
    }

    return this
}
