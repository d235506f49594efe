package com.ixroro.network.user

import com.squareup.moshi.Json

/**
 * Only username is required, since sessions list their people with few fields. JSON keys follow
 * the requested field list.
 */
data class NetworkPerson(
    val id: String?,
    val username: String,
    val name: String?,
    @Json(name = "first_name") val firstName: String?,
    @Json(name = "last_name") val lastName: String?,
    val email: String?,
    val company: String?,
    val position: String?,
    val level: String?,
    val location: String?,
    val booth: String?,
    val about: String?,
    val url: String?,
    val avatar: String?,
    @Json(name = "socialurls") val socialUrls: List<NetworkSocialUrl> = emptyList(),
    @Json(name = "shortlink") val shortLink: String?,
    @Json(name = "video_stream") val videoStreamUrl: String?,
    @Json(name = "privacy_mode") val privacyMode: Boolean = false,
    val customOrder: String?,
    val sessions: List<String> = emptyList(),
)
