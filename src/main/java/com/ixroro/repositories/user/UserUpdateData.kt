package com.ixroro.repositories.user

/**
 * The user routeUserId names; a null field is left unchanged.
 */
data class UserUpdateData(
    val routeUserId: String,
    val username: String?,
    val name: String?,
    val firstname: String?,
    val lastname: String?,
    val email: String?,
    val company: String?,
    val position: String?,
    val level: String?,
    val address: String?,
    val booth: String?,
    val about: String?,
    val url: String?,
    val avatarUrl: String?,
    val facebookUrl: String?,
    val twitterUrl: String?,
    val linkedinUrl: String?,
    val instagramUrl: String?,
    val snapchatUrl: String?,
    val shortLink: String?,
    val videoStreamUrl: String?,
    val isPrivateModeEnabled: Boolean?,
    val optInForEmail: Boolean?,
    val optInForIndividualEmails: Boolean?
)
