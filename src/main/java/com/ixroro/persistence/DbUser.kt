/*
 * Immutable user profile record holding identity, contact, social-link and notification fields.
 * Only id is required and every other field is nullable, including the four Boolean flags, so each
 * flag has three states and null is distinct from false. As a data class, its equality, hashCode
 * and copy cover all 25 constructor properties, so two users with the same id but different
 * profile text are unequal.
 */
package com.ixroro.persistence

/**
 * User entity from the persistence layer.
 */
data class DbUser(
    val id: String,
    val username: String?,
    val name: String?,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val company: String?,
    val position: String?,
    val level: String?,
    val location: String?,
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
    val isPrivate: Boolean?,
    val emailNotificationsEnabled: Boolean?,
    val individualEmailsEnabled: Boolean?,
    val registrationRequired: Boolean?
) {
    /**
     * Builds one labeled line per property in declaration order; trimMargin removes the source
     * indentation and leading '|', and null values render as "null".
     */
    override fun toString(): String = """
        |DbUser [
        |  id: $id
        |  username: $username
        |  name: $name
        |  firstName: $firstName
        |  lastName: $lastName
        |  email: $email
        |  company: $company
        |  position: $position
        |  level: $level
        |  location: $location
        |  booth: $booth
        |  about: $about
        |  url: $url
        |  avatarUrl: $avatarUrl
        |  facebookUrl: $facebookUrl
        |  twitterUrl: $twitterUrl
        |  linkedinUrl: $linkedinUrl
        |  instagramUrl: $instagramUrl
        |  snapchatUrl: $snapchatUrl
        |  shortLink: $shortLink
        |  videoStreamUrl: $videoStreamUrl
        |  isPrivate: $isPrivate
        |  emailNotificationsEnabled: $emailNotificationsEnabled
        |  individualEmailsEnabled: $individualEmailsEnabled
        |  registrationRequired: $registrationRequired
        |]
        """.trimMargin()
}
