/*
 * Holds one event's settings as an immutable value: an id, display texts, URLs, time values,
 * feature switches and labels, plus a readable multi-line dump for logs or debugging. Kotlin
 * generates equals, hashCode, copy and componentN from the constructor list, so adding, removing
 * or reordering a parameter changes equality, copy calls and positional destructuring at every
 * call site. Only toString is written by hand, and it must be kept in step with the parameter
 * list.
 */
package com.ixroro.persistence

/**
 * Only id is non-null, so a row can be built with nothing but an id and nulls everywhere else.
 * Each Boolean? therefore has three states, null, true and false, and callers must decide for
 * themselves how to treat null. Two instances are equal only when every one of the parameters
 * matches, including the nullable ones.
 */
data class DbEventConfig(
        val id: String,
        val title: String?,
        val baseUrl: String?,
        val bannerUrl: String?,
        val sponsorUrl: String?,
        val sponsorBannerUrl: String?,
        val fileMapUrl: String?,
        val status: String?,
        val location: String?,
        val locale: String?,
        val startTime: Long?,
        val endTime: Long?,
        val timezone: String?,
        val customMessage: String?,
        val twitterHandle: String?,
        val twitterHashTag: String?,
        val lastModified: Long?,
        val enableAttendees: Boolean?,
        val enableAuthenticationForFiles: Boolean?,
        val enableCustomPage: Boolean?,
        val enableDirectoryArtists: Boolean?,
        val enableDirectoryAttendees: Boolean?,
        val enableDirectoryExhibitors: Boolean?,
        val enableDirectoryVolunteers: Boolean?,
        val enableDeviceTime: Boolean?,
        val enableFreezeSchedule: Boolean?,
        val enableGeoMap: Boolean?,
        val enableMap: Boolean?,
        val enableRequireSignIn: Boolean?,
        val enableSignUp: Boolean?,
        val enableSurvey: Boolean?,
        val enableTwitter: Boolean?,
        val enableWaitlist: Boolean?,
        val registrationRequired: Boolean?,
        val showRegistrationForm: Boolean?,
        val isRegistrationFormSkippable: Boolean?,
        val videoStreamRequireSignIn: Boolean?,
        val videoStreamRequireSessionRegistration: Boolean?,
        val videoStreamMinsBeforeSessionStart: Long?,
        val registrationIntro: String?,
        val textLimited: String?,
        val textFilling: String?,
        val textFree: String?,
        val textFull: String?,
        val textWaitlisted: String?,
        val textTicketingWaitlisted: String?,
        val textSponsorLevelZero: String?,
        val textSponsorLevelOne: String?,
        val textSponsorLevelTwo: String?,
        val textSponsorLevelThree: String?,
        val textArtists: String?,
        val textModerators: String?,
        val textAttendees: String?,
        val textExhibitors: String?,
        val textSponsors: String?,
        val textSpeakers: String?,
        val textVolunteers: String?,
        val textRsvp: String?
) {
    // Replaces the generated single-line form with one field per line, indented two spaces and
    // wrapped in "DbEventConfig [" and "]". String templates print absent values as the literal
    // text null, so a config built with id "abc" and all else null shows "  id: abc" then "
    // title: null" and so on. A newly added parameter will not appear here unless a line is added
    // for it.
    override fun toString(): String {
        // trimMargin runs on the text after the values are filled in. It drops the blank first and
        // last lines, then strips each line up to and including its leading "|". A value that
        // contains line breaks becomes extra lines, and any of those lines whose first non-blank
        // character is "|" loses that prefix too.
        return """
  |DbEventConfig [
  |  id: $id
  |  title: $title
  |  baseUrl: $baseUrl
  |  bannerUrl: $bannerUrl
  |  sponsorUrl: $sponsorUrl
  |  sponsorBannerUrl: $sponsorBannerUrl
  |  fileMapUrl: $fileMapUrl
  |  status: $status
  |  location: $location
  |  locale: $locale
  |  startTime: $startTime
  |  endTime: $endTime
  |  timezone: $timezone
  |  customMessage: $customMessage
  |  twitterHandle: $twitterHandle
  |  twitterHashTag: $twitterHashTag
  |  lastModified: $lastModified
  |  enableAttendees: $enableAttendees
  |  enableAuthenticationForFiles: $enableAuthenticationForFiles
  |  enableCustomPage: $enableCustomPage
  |  enableDirectoryArtists: $enableDirectoryArtists
  |  enableDirectoryAttendees: $enableDirectoryAttendees
  |  enableDirectoryExhibitors: $enableDirectoryExhibitors
  |  enableDirectoryVolunteers: $enableDirectoryVolunteers
  |  enableDeviceTime: $enableDeviceTime
  |  enableFreezeSchedule: $enableFreezeSchedule
  |  enableGeoMap: $enableGeoMap
  |  enableMap: $enableMap
  |  enableRequireSignIn: $enableRequireSignIn
  |  enableSignUp: $enableSignUp
  |  enableSurvey: $enableSurvey
  |  enableTwitter: $enableTwitter
  |  enableWaitlist: $enableWaitlist
  |  registrationRequired: $registrationRequired
  |  showRegistrationForm: $showRegistrationForm
  |  isRegistrationFormSkippable: $isRegistrationFormSkippable
  |  videoStreamRequireSignIn: $videoStreamRequireSignIn
  |  videoStreamRequireSessionRegistration: $videoStreamRequireSessionRegistration
  |  videoStreamMinsBeforeSessionStart: $videoStreamMinsBeforeSessionStart
  |  registrationIntro: $registrationIntro
  |  textLimited: $textLimited
  |  textFilling: $textFilling
  |  textFree: $textFree
  |  textFull: $textFull
  |  textWaitlisted: $textWaitlisted
  |  textTicketingWaitlisted: $textTicketingWaitlisted
  |  textSponsorLevelZero: $textSponsorLevelZero
  |  textSponsorLevelOne: $textSponsorLevelOne
  |  textSponsorLevelTwo: $textSponsorLevelTwo
  |  textSponsorLevelThree: $textSponsorLevelThree
  |  textArtists: $textArtists
  |  textModerators: $textModerators
  |  textAttendees: $textAttendees
  |  textExhibitors: $textExhibitors
  |  textSponsors: $textSponsors
  |  textSpeakers: $textSpeakers
  |  textVolunteers: $textVolunteers
  |  textRsvp: $textRsvp
  |]
  """.trimMargin()
    }
}
