package com.ixroro.models.user

import com.ixroro.models.session.SessionRoles

/**
 * A person of the event's directory, with the roles they hold per session.
 */
data class Person(
    val id: String,
    override val username: String,
    override val name: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    override val company: String,
    override val position: String,
    val level: String,
    override val location: String,
    val booth: String,
    val about: String,
    val url: String,
    override val avatarUrl: String,
    val facebookUrl: String,
    val twitterUrl: String,
    val linkedinUrl: String,
    val instagramUrl: String,
    val snapchatUrl: String,
    val shortLink: String,
    val videoStreamUrl: String,
    val isPrivate: Boolean,
    val customOrder: Int,
    val roles: List<SessionRoles>,
) : BaseUser {

    /**
     * True when the person has a video stream, web page or social link to show.
     */
    fun hasMediaLink(): Boolean =
        listOf(videoStreamUrl, url, facebookUrl, twitterUrl, linkedinUrl, instagramUrl, snapchatUrl)
            .any { it.isNotBlank() }
}
