/*
 * Stores and reads event configuration rows in the DbEventConfig table through a SQLDelight
 * driver. Reads go through GetQuery, which runs a SELECT by id and hands each cursor row to a
 * mapper supplied by the caller. The one-argument get supplies a mapper that builds a
 * DbEventConfig. Both write methods run their statement on the driver and then call notifyQueries
 * with the get list, so GetQuery instances registered there are told to re-run. Nullable Boolean
 * columns are stored as Long, with true as 1, false as 0 and null as SQL NULL, and are turned back
 * into Boolean on read.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbEventConfig
import com.ixroro.persistence.EventConfigQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Extends TransacterImpl so that notifyQueries uses the same driver. In this class, database is
 * used only to reach the get list of its eventConfigQueries when notifying.
 */
internal class EventConfigQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), EventConfigQueries {
  /**
   * Holds the queries that listen for changes to DbEventConfig. GetQuery passes this list to the
   * Query base class, and both write methods hand it to notifyQueries. Because copyOnWriteList
   * iterates over a snapshot, listeners can be added or removed while a notification is running.
   */
  internal val get: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns are read by position, so the 58 mapper parameters must follow the column order
   * returned by SELECT *. Adding or reordering a table column needs the same change here, in the
   * bind list of insertOrReplace and in DbEventConfig. Index 0 is asserted with !!, so a row whose
   * id is NULL throws. Columns 17 to 37 become Boolean? by comparing with 1: stored 1 gives true,
   * stored 0 or 2 gives false, and NULL stays null. Nothing runs until the returned Query is
   * executed.
   */
  override fun <T : Any> get(id: String, mapper: (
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
  ) -> T): Query<T> = GetQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16),
      cursor.getLong(17)?.let { it == 1L },
      cursor.getLong(18)?.let { it == 1L },
      cursor.getLong(19)?.let { it == 1L },
      cursor.getLong(20)?.let { it == 1L },
      cursor.getLong(21)?.let { it == 1L },
      cursor.getLong(22)?.let { it == 1L },
      cursor.getLong(23)?.let { it == 1L },
      cursor.getLong(24)?.let { it == 1L },
      cursor.getLong(25)?.let { it == 1L },
      cursor.getLong(26)?.let { it == 1L },
      cursor.getLong(27)?.let { it == 1L },
      cursor.getLong(28)?.let { it == 1L },
      cursor.getLong(29)?.let { it == 1L },
      cursor.getLong(30)?.let { it == 1L },
      cursor.getLong(31)?.let { it == 1L },
      cursor.getLong(32)?.let { it == 1L },
      cursor.getLong(33)?.let { it == 1L },
      cursor.getLong(34)?.let { it == 1L },
      cursor.getLong(35)?.let { it == 1L },
      cursor.getLong(36)?.let { it == 1L },
      cursor.getLong(37)?.let { it == 1L },
      cursor.getLong(38),
      cursor.getString(39),
      cursor.getString(40),
      cursor.getString(41),
      cursor.getString(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getString(48),
      cursor.getString(49),
      cursor.getString(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getString(55),
      cursor.getString(56),
      cursor.getString(57)
    )
  }

  /**
   * Passes every column straight into the DbEventConfig constructor in the same order, so callers
   * get typed rows without writing a mapper. All arguments are positional, so the order must match
   * the constructor's parameters.
   */
  override fun get(id: String): Query<DbEventConfig> = get(id, { _id, _title, _baseUrl, _bannerUrl,
      _sponsorUrl, _sponsorBannerUrl, _fileMapUrl, _status, _location, _locale, _startTime, _endTime,
      _timezone, _customMessage, _twitterHandle, _twitterHashTag, _lastModified,
      _enableAttendees, _enableAuthenticationForFiles, _enableCustomPage, _enableDirectoryArtists,
      _enableDirectoryAttendees, _enableDirectoryExhibitors, _enableDirectoryVolunteers,
      _enableDeviceTime, _enableFreezeSchedule, _enableGeoMap, _enableMap, _enableRequireSignIn,
      _enableSignUp, _enableSurvey, _enableTwitter, _enableWaitlist, _registrationRequired,
      _showRegistrationForm, _isRegistrationFormSkippable, _videoStreamRequireSignIn,
      _videoStreamRequireSessionRegistration, _videoStreamMinsBeforeSessionStart,
      _registrationIntro, _textLimited, _textFilling, _textFree, _textFull, _textWaitlisted,
      _textTicketingWaitlisted, _textSponsorLevelZero, _textSponsorLevelOne, _textSponsorLevelTwo,
      _textSponsorLevelThree, _textArtists, _textModerators, _textAttendees, _textExhibitors,
      _textSponsors, _textSpeakers, _textVolunteers, _textRsvp ->
    DbEventConfig(
      _id,
      _title,
      _baseUrl,
      _bannerUrl,
      _sponsorUrl,
      _sponsorBannerUrl,
      _fileMapUrl,
      _status,
      _location,
      _locale,
      _startTime,
      _endTime,
      _timezone,
      _customMessage,
      _twitterHandle,
      _twitterHashTag,
      _lastModified,
      _enableAttendees,
      _enableAuthenticationForFiles,
      _enableCustomPage,
      _enableDirectoryArtists,
      _enableDirectoryAttendees,
      _enableDirectoryExhibitors,
      _enableDirectoryVolunteers,
      _enableDeviceTime,
      _enableFreezeSchedule,
      _enableGeoMap,
      _enableMap,
      _enableRequireSignIn,
      _enableSignUp,
      _enableSurvey,
      _enableTwitter,
      _enableWaitlist,
      _registrationRequired,
      _showRegistrationForm,
      _isRegistrationFormSkippable,
      _videoStreamRequireSignIn,
      _videoStreamRequireSessionRegistration,
      _videoStreamMinsBeforeSessionStart,
      _registrationIntro,
      _textLimited,
      _textFilling,
      _textFree,
      _textFull,
      _textWaitlisted,
      _textTicketingWaitlisted,
      _textSponsorLevelZero,
      _textSponsorLevelOne,
      _textSponsorLevelTwo,
      _textSponsorLevelThree,
      _textArtists,
      _textModerators,
      _textAttendees,
      _textExhibitors,
      _textSponsors,
      _textSpeakers,
      _textVolunteers,
      _textRsvp
    )
  })

  /**
   * Writes the whole config as one row. Under INSERT OR REPLACE, an existing row that conflicts on
   * a unique or primary key constraint is removed first, so every column is overwritten, including
   * those left null in config.
   */
  override fun insertOrReplace(config: DbEventConfig) {
    // trimMargin strips the leading spaces and | from each SQL line. The count 58 must equal both
    // the number of ? placeholders and the number of bind calls below. The same identifier is
    // passed to notifyQueries afterwards.
    driver.execute(1322163405, """
    |INSERT OR REPLACE INTO DbEventConfig(
    |  id,
    |  title,
    |  baseUrl,
    |  bannerUrl,
    |  sponsorUrl,
    |  sponsorBannerUrl,
    |  fileMapUrl,
    |  status,
    |  location,
    |  locale,
    |  startTime,
    |  endTime,
    |  timezone,
    |  customMessage,
    |  twitterHandle,
    |  twitterHashTag,
    |  lastModified,
    |  enableAttendees,
    |  enableAuthenticationForFiles,
    |  enableCustomPage,
    |  enableDirectoryArtists,
    |  enableDirectoryAttendees,
    |  enableDirectoryExhibitors,
    |  enableDirectoryVolunteers,
    |  enableDeviceTime,
    |  enableFreezeSchedule,
    |  enableGeoMap,
    |  enableMap,
    |  enableRequireSignIn,
    |  enableSignUp,
    |  enableSurvey,
    |  enableTwitter,
    |  enableWaitlist,
    |  registrationRequired,
    |  showRegistrationForm,
    |  isRegistrationFormSkippable,
    |  videoStreamRequireSignIn,
    |  videoStreamRequireSessionRegistration,
    |  videoStreamMinsBeforeSessionStart,
    |  registrationIntro,
    |  textLimited,
    |  textFilling,
    |  textFree,
    |  textFull,
    |  textWaitlisted,
    |  textTicketingWaitlisted,
    |  textSponsorLevelZero,
    |  textSponsorLevelOne,
    |  textSponsorLevelTwo,
    |  textSponsorLevelThree,
    |  textArtists,
    |  textModerators,
    |  textAttendees,
    |  textExhibitors,
    |  textSponsors,
    |  textSpeakers,
    |  textVolunteers,
    |  textRsvp
    |)
    |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 58) {
      // Bind positions are 1-based while cursor positions in get are 0-based, so a column bound at
      // n is read back at n - 1. For example, lastModified is bound at 17 and read by getLong(16).
      bindString(1, config.id)
      bindString(2, config.title)
      bindString(3, config.baseUrl)
      bindString(4, config.bannerUrl)
      bindString(5, config.sponsorUrl)
      bindString(6, config.sponsorBannerUrl)
      bindString(7, config.fileMapUrl)
      bindString(8, config.status)
      bindString(9, config.location)
      bindString(10, config.locale)
      bindLong(11, config.startTime)
      bindLong(12, config.endTime)
      bindString(13, config.timezone)
      bindString(14, config.customMessage)
      bindString(15, config.twitterHandle)
      bindString(16, config.twitterHashTag)
      bindLong(17, config.lastModified)
      // Flags bind 1 or 0, and a null flag binds SQL NULL rather than 0, so get can return null
      // for it instead of false.
      bindLong(18, config.enableAttendees?.let { if (it) 1L else 0L })
      bindLong(19, config.enableAuthenticationForFiles?.let { if (it) 1L else 0L })
      bindLong(20, config.enableCustomPage?.let { if (it) 1L else 0L })
      bindLong(21, config.enableDirectoryArtists?.let { if (it) 1L else 0L })
      bindLong(22, config.enableDirectoryAttendees?.let { if (it) 1L else 0L })
      bindLong(23, config.enableDirectoryExhibitors?.let { if (it) 1L else 0L })
      bindLong(24, config.enableDirectoryVolunteers?.let { if (it) 1L else 0L })
      bindLong(25, config.enableDeviceTime?.let { if (it) 1L else 0L })
      bindLong(26, config.enableFreezeSchedule?.let { if (it) 1L else 0L })
      bindLong(27, config.enableGeoMap?.let { if (it) 1L else 0L })
      bindLong(28, config.enableMap?.let { if (it) 1L else 0L })
      bindLong(29, config.enableRequireSignIn?.let { if (it) 1L else 0L })
      bindLong(30, config.enableSignUp?.let { if (it) 1L else 0L })
      bindLong(31, config.enableSurvey?.let { if (it) 1L else 0L })
      bindLong(32, config.enableTwitter?.let { if (it) 1L else 0L })
      bindLong(33, config.enableWaitlist?.let { if (it) 1L else 0L })
      bindLong(34, config.registrationRequired?.let { if (it) 1L else 0L })
      bindLong(35, config.showRegistrationForm?.let { if (it) 1L else 0L })
      bindLong(36, config.isRegistrationFormSkippable?.let { if (it) 1L else 0L })
      bindLong(37, config.videoStreamRequireSignIn?.let { if (it) 1L else 0L })
      bindLong(38, config.videoStreamRequireSessionRegistration?.let { if (it) 1L else 0L })
      // This value is a plain Long bound as is, not a flag, even though it follows the run of
      // Boolean columns.
      bindLong(39, config.videoStreamMinsBeforeSessionStart)
      bindString(40, config.registrationIntro)
      bindString(41, config.textLimited)
      bindString(42, config.textFilling)
      bindString(43, config.textFree)
      bindString(44, config.textFull)
      bindString(45, config.textWaitlisted)
      bindString(46, config.textTicketingWaitlisted)
      bindString(47, config.textSponsorLevelZero)
      bindString(48, config.textSponsorLevelOne)
      bindString(49, config.textSponsorLevelTwo)
      bindString(50, config.textSponsorLevelThree)
      bindString(51, config.textArtists)
      bindString(52, config.textModerators)
      bindString(53, config.textAttendees)
      bindString(54, config.textExhibitors)
      bindString(55, config.textSponsors)
      bindString(56, config.textSpeakers)
      bindString(57, config.textVolunteers)
      bindString(58, config.textRsvp)
    }
    // Runs only after the statement succeeds, so re-run queries see the new row. If execute
    // throws, no listener is notified.
    notifyQueries(1322163405, {database.eventConfigQueries.get})
  }

  override fun deleteForId(id: String) {
    // Deleting an id that has no row changes nothing and does not throw, and listeners are still
    // notified below.
    driver.execute(-1852891250, """DELETE FROM DbEventConfig WHERE id = ?""", 1) {
      bindString(1, id)
    }
    // Notifies the same get listeners as insertOrReplace, because a removed row changes what a
    // GetQuery for that id returns.
    notifyQueries(-1852891250, {database.eventConfigQueries.get})
  }

  /**
   * Declared as an inner class so execute can use the enclosing driver and the constructor can
   * pass the enclosing get list to Query. Each instance is fixed to one id, and its mapper is the
   * cursor-to-row lambda built in get.
   */
  private inner class GetQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(get, mapper) {
    /**
     * Runs a fresh SELECT and rebinds id on every execution, so the same query object picks up
     * changes after a notification. Query's mapper then consumes the returned cursor.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1113764085,
        """SELECT * FROM DbEventConfig WHERE id = ?""", 1) {
      bindString(1, id)
    }

    /**
     * Fixed label naming the .sq file and query; it does not include the bound id.
     */
    override fun toString(): String = "eventConfig.sq:get"
  }
}
