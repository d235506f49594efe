/*
 * The app's kind, identified by a lowercase string.
 */
package com.ixroro.models.config

enum class AppType(val type: String) {
    SINGLE("single"),
    MULTI("multi"),
    GLOBAL("global");

    /**
     * The match is case-sensitive, so "Single" throws NoSuchElementException.
     */
    companion object {
        /**
         * Throws for a string that names no app type.
         */
        fun toAppType(type: String): AppType = values().first { it.type == type }
    }
}
