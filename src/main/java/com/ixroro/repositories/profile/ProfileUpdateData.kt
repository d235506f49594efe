/*
 * Holds the values sent for a profile update: contact, company and social-profile text fields, an
 * optional avatar payload, and a flag requesting that the avatar be deleted.
 */
package com.ixroro.repositories.profile

data class ProfileUpdateData (
    val name: String,
    val email: String,
    val company: String,
    val position: String,
    val location: String,
    val website: String,
    val videoStreamUrl: String,
    val facebookProfile: String,
    val twitterProfile: String,
    val linkedInProfile: String,
    val instagramProfile: String,
    val snapChatProfile: String,
    val about: String,
    val avatarData: String?,
    val deleteAvatar: Boolean
)
