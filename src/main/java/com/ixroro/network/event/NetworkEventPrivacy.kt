/*
 * The event's privacy switches as sent in the config, each a required boolean.
 */
package com.ixroro.network.event

data class NetworkEventPrivacy(
    val attendees: Boolean,
    val conf: Boolean,
    val login: Boolean,
    val files: Boolean,
    val passwall: Boolean,
    val schedulefreeze: Boolean,
    val signup: Boolean,
)
