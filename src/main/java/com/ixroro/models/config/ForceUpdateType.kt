/*
 * How strongly an update is asked for, parsed from a lowercase string.
 */
package com.ixroro.models.config

enum class ForceUpdateType(val type: String) {
    REQUIRED("required"),
    RECOMMENDED("recommended"),
    NONE("none");

    /**
     * The match is case-sensitive, so "Required" also gives NONE.
     */
    companion object {
        /**
         * A blank or unknown string gives NONE.
         */
        fun toForceUpdateType(type: String): ForceUpdateType =
            values().firstOrNull { it.type == type } ?: NONE
    }
}
