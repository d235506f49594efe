package com.ixroro.models.auth

import com.ixroro.models.user.BaseUser
import com.ixroro.models.user.OptIns

/**
 * The signed-in account.
 */
data class User(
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
    val registrationRequired: Boolean,
    val optIns: OptIns,
) : BaseUser
