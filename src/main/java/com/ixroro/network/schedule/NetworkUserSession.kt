/*
 * Holds one user session entry, with Moshi @Json names mapping the userid, plusones and
 * privacy_mode keys.
 */
package com.ixroro.network.schedule

import com.squareup.moshi.Json

/**
 * Every field has a default, so an instance can be built with no arguments.
 */
data class NetworkUserSession(
    val id: String = "",
    @Json(name = "userid") val userId: String = "",
    val username: String = "",
    val status: String = "",
    val title: String = "",
    @Json(name = "plusones") val plusOnes: Int = 0,
    @Json(name = "privacy_mode") val privacyMode: Boolean = false,
    val pinned: Boolean = false
)
