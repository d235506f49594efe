/*
 * Holds one person's profile: a required id plus optional names, contact details, company, social
 * links, a privacy flag and a custom ordering number.
 */
package com.ixroro.persistence

/**
 * As a data class, equals, hashCode and copy use all 23 constructor fields, so two records are
 * equal only if every field matches, nulls included.
 */
data class DbPerson(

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

    val customOrder: Int?
  ) {

  override fun toString(): String {
    // Every field, email included, appears in the output; a null isPrivate prints null rather than
    // false.
    return """
  |DbPerson [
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
  |  customOrder: $customOrder
  |]
  """.trimMargin()
  }
}
