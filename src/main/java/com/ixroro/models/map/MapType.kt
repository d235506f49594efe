/*
 * The two kinds of map; type is the string that fromName matches, with SESSIONS as the fallback.
 */
package com.ixroro.models.map

enum class MapType(val type: String) {
    SESSIONS("sessions"),
    VENUES("venues");

    companion object {
        /**
         * A null or unknown type gives SESSIONS.
         */
        fun fromName(type: String?): MapType = values().firstOrNull { it.type == type } ?: SESSIONS
    }
}
