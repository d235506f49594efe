package com.ixroro.network.user

import com.squareup.moshi.Json

/**
 * The signed-in user, with the same keys as NetworkPerson plus the registration flag for the
 * current event and the opt-ins.
 */
data class NetworkUser(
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
    @Json(name = "registration_required") val registrationRequired: Boolean?,
    val optIns: NetworkOptIn?,
)
