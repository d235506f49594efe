/*
 * Passes an event id through unchanged, throwing for a blank one so the stream errors.
 */
package com.ixroro.repositories.person

import io.reactivex.functions.Function

internal object RequireEventId : Function<String, String> {

    override fun apply(eventId: String): String {
        if (eventId.isBlank()) throw Exception("No current event for roles with people")
        return eventId
    }
}
