/*
 * SQLDelight access to the cached event config, one row per id: read it, store it with
 * insertOrReplace, or delete it. Each read returns a Query that callers execute or observe.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * Extends Transacter, so several of these calls can run inside one transaction.
 */
public interface EventConfigQueries : Transacter {
  /**
   * The mapper receives every column in table order, each nullable except id, so a caller can
   * build its own model but must handle nulls, such as a missing startTime.
   */
  public fun <T : Any> get(id: String, mapper: (
    id: String,
    title: String?,
    baseUrl: String?,
    bannerUrl: String?,
    sponsorUrl: String?,
    sponsorBannerUrl: String?,
    fileMapUrl: String?,
    status: String?,
    location: String?,
    locale: String?,
    startTime: Long?,
    endTime: Long?,
    timezone: String?,
    customMessage: String?,
    twitterHandle: String?,
    twitterHashTag: String?,
    lastModified: Long?,
    enableAttendees: Boolean?,
    enableAuthenticationForFiles: Boolean?,
    enableCustomPage: Boolean?,
    enableDirectoryArtists: Boolean?,
    enableDirectoryAttendees: Boolean?,
    enableDirectoryExhibitors: Boolean?,
    enableDirectoryVolunteers: Boolean?,
    enableDeviceTime: Boolean?,
    enableFreezeSchedule: Boolean?,
    enableGeoMap: Boolean?,
    enableMap: Boolean?,
    enableRequireSignIn: Boolean?,
    enableSignUp: Boolean?,
    enableSurvey: Boolean?,
    enableTwitter: Boolean?,
    enableWaitlist: Boolean?,
    registrationRequired: Boolean?,
    showRegistrationForm: Boolean?,
    isRegistrationFormSkippable: Boolean?,
    videoStreamRequireSignIn: Boolean?,
    videoStreamRequireSessionRegistration: Boolean?,
    videoStreamMinsBeforeSessionStart: Long?,
    registrationIntro: String?,
    textLimited: String?,
    textFilling: String?,
    textFree: String?,
    textFull: String?,
    textWaitlisted: String?,
    textTicketingWaitlisted: String?,
    textSponsorLevelZero: String?,
    textSponsorLevelOne: String?,
    textSponsorLevelTwo: String?,
    textSponsorLevelThree: String?,
    textArtists: String?,
    textModerators: String?,
    textAttendees: String?,
    textExhibitors: String?,
    textSponsors: String?,
    textSpeakers: String?,
    textVolunteers: String?,
    textRsvp: String?
  ) -> T): Query<T>

  /**
   * The plain overload returns whole DbEventConfig rows for the id.
   */
  public fun get(id: String): Query<DbEventConfig>

  /**
   * Writes the whole row at once, with every column taken from config.
   */
  public fun insertOrReplace(config: DbEventConfig): Unit

  /**
   * Removes the stored config for the given id.
   */
  public fun deleteForId(id: String): Unit
}
