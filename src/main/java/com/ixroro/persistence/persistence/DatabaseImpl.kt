/*
 * Builds the Database, with one query object per table, all sharing a single SqlDriver and this
 * instance, plus the Schema that creates the tables. Writes in a query object notify listener
 * lists reached through this instance, which is how live queries learn of changes. Schema reports
 * version 1, create issues one CREATE TABLE per table in a fixed order, and migrate runs nothing.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.Database
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

/**
 * Exposes the schema a driver needs to create or migrate the tables.
 */
public val KClass<Database>.schema: SqlDriver.Schema
  get() = DatabaseImpl.Schema

/**
 * Each call wraps the driver in a new DatabaseImpl with empty listener lists, so queries
 * registered on one instance are not notified by writes made through another.
 */
public fun KClass<Database>.newInstance(driver: SqlDriver): Database = DatabaseImpl(driver)

/**
 * One instance per driver: the query objects below hold the listener lists that writes notify,
 * so every reader and writer must share this instance.
 */
internal class DatabaseImpl(
  driver: SqlDriver
) : TransacterImpl(driver), Database {
  // Passing this lets a query object notify lists held by any sibling;
  // ConversionAdEventsQueriesImpl reaches its own list through
  // database.conversionAdEventsQueries.get after an insert.
  public override val conversionAdEventsQueries: ConversionAdEventsQueriesImpl = ConversionAdEventsQueriesImpl(this, driver)

  public override val customFieldsQueries: CustomFieldsQueriesImpl = CustomFieldsQueriesImpl(this, driver)

  public override val customPageQueries: CustomPageQueriesImpl = CustomPageQueriesImpl(this, driver)

  public override val eventConfigQueries: EventConfigQueriesImpl = EventConfigQueriesImpl(this, driver)

  // Its reads hand out the DbFile columns sessionId, name and path, and its deletes take whole
  // sets of session ids.
  public override val fileQueries: FileQueriesImpl = FileQueriesImpl(this, driver)

  public override val filterOptionQueries: FilterOptionQueriesImpl = FilterOptionQueriesImpl(this, driver)

  public override val filterPreferencesQueries: FilterPreferencesQueriesImpl = FilterPreferencesQueriesImpl(this, driver)

  public override val filterQueries: FilterQueriesImpl = FilterQueriesImpl(this, driver)

  public override val geoMapQueries: GeoMapQueriesImpl = GeoMapQueriesImpl(this, driver)

  public override val mapFeatureQueries: MapFeatureQueriesImpl = MapFeatureQueriesImpl(this, driver)

  // Its readers take a 23-argument mapper matching the DbPerson columns in order.
  public override val personQueries: PersonQueriesImpl = PersonQueriesImpl(this, driver)

  // Serves the four-column role rows, whose every column is required.
  public override val personRoleQueries: PersonRoleQueriesImpl = PersonRoleQueriesImpl(this, driver)

  public override val registrationFieldsQueries: RegistrationFieldsQueriesImpl = RegistrationFieldsQueriesImpl(this, driver)

  public override val sessionFilterQueries: SessionFilterQueriesImpl = SessionFilterQueriesImpl(this, driver)

  // Its reads deliver the 20 DbSession columns, with latitude and longitude as text.
  public override val sessionQueries: SessionQueriesImpl = SessionQueriesImpl(this, driver)

  public override val sessionTypeQueries: SessionTypeQueriesImpl = SessionTypeQueriesImpl(this, driver)

  public override val subtypeQueries: SubtypeQueriesImpl = SubtypeQueriesImpl(this, driver)

  public override val typeQueries: TypeQueriesImpl = TypeQueriesImpl(this, driver)

  // Keeps the current event and user ids that the rest of the app reads back.
  public override val userPreferenceQueries: UserPreferenceQueriesImpl = UserPreferenceQueriesImpl(this, driver)

  public override val userQueries: UserQueriesImpl = UserQueriesImpl(this, driver)

  public override val userSessionQueries: UserSessionQueriesImpl = UserSessionQueriesImpl(this, driver)

  public override val venueQueries: VenueQueriesImpl = VenueQueriesImpl(this, driver)

  // Drivers take this object to set up the database; it holds only the version number and the
  // statements below.
  public object Schema : SqlDriver.Schema {
    // The number a driver records for the created schema; migrate receives the old and new values
    // of it.
    public override val version: Int
      get() = 1

    // Runs each CREATE TABLE once, with a null identifier and no bound arguments. None uses IF NOT
    // EXISTS, so running it on a database that already has these tables fails at the first one.
    public override fun create(driver: SqlDriver): Unit {
      // eventId is the whole row and its key, so an event is either listed once or not at all; the
      // OR IGNORE insert keeps it that way.
      driver.execute(null, """
        |CREATE TABLE DbConversionAdEvents (
        |  eventId TEXT NOT NULL PRIMARY KEY
        |)
        """.trimMargin(), 0)
      // No column is required, and SQLite treats NULLs as distinct in UNIQUE checks, so rows with
      // a null in any of the four never collide. For fully filled rows, one name can still hold
      // several values.
      driver.execute(null, """
        |CREATE TABLE DbCustomField (
        |  eventId TEXT,
        |  sessionId TEXT,
        |  name TEXT,
        |  value TEXT,
        |  UNIQUE(eventId, sessionId, name, value)
        |)
        """.trimMargin(), 0)
      // Keyed by eventId, so each event has at most one page row.
      driver.execute(null, """
        |CREATE TABLE DbCustomPage (
        |  eventId TEXT NOT NULL PRIMARY KEY,
        |  status TEXT,
        |  caption TEXT,
        |  content TEXT
        |)
        """.trimMargin(), 0)
      // One row per event id. The start and end times, the last-modified stamp and every enable
      // flag are INTEGER columns, so booleans and timestamps are stored as whole numbers.
      driver.execute(null, """
        |CREATE TABLE DbEventConfig (
        |  id TEXT NOT NULL PRIMARY KEY,
        |  title TEXT,
        |  baseUrl TEXT,
        |  bannerUrl TEXT,
        |  sponsorUrl TEXT,
        |  sponsorBannerUrl TEXT,
        |  fileMapUrl TEXT,
        |  status TEXT,
        |  location TEXT,
        |  locale TEXT,
        |  startTime INTEGER,
        |  endTime INTEGER,
        |  timezone TEXT,
        |  customMessage TEXT,
        |  twitterHandle TEXT,
        |  twitterHashTag TEXT,
        |  lastModified INTEGER,
        |  enableAttendees INTEGER,
        |  enableAuthenticationForFiles INTEGER,
        |  enableCustomPage INTEGER,
        |  enableDirectoryArtists INTEGER,
        |  enableDirectoryAttendees INTEGER,
        |  enableDirectoryExhibitors INTEGER,
        |  enableDirectoryVolunteers INTEGER,
        |  enableDeviceTime INTEGER,
        |  enableFreezeSchedule INTEGER,
        |  enableGeoMap INTEGER,
        |  enableMap INTEGER,
        |  enableRequireSignIn INTEGER,
        |  enableSignUp INTEGER,
        |  enableSurvey INTEGER,
        |  enableTwitter INTEGER,
        |  enableWaitlist INTEGER,
        |  registrationRequired INTEGER,
        |  showRegistrationForm INTEGER,
        |  isRegistrationFormSkippable INTEGER,
        |  videoStreamRequireSignIn INTEGER,
        |  videoStreamRequireSessionRegistration INTEGER,
        |  videoStreamMinsBeforeSessionStart INTEGER,
        |  registrationIntro TEXT,
        |  textLimited TEXT,
        |  textFilling TEXT,
        |  textFree TEXT,
        |  textFull TEXT,
        |  textWaitlisted TEXT,
        |  textTicketingWaitlisted TEXT,
        |  textSponsorLevelZero TEXT,
        |  textSponsorLevelOne TEXT,
        |  textSponsorLevelTwo TEXT,
        |  textSponsorLevelThree TEXT,
        |  textArtists TEXT,
        |  textModerators TEXT,
        |  textAttendees TEXT,
        |  textExhibitors TEXT,
        |  textSponsors TEXT,
        |  textSpeakers TEXT,
        |  textVolunteers TEXT,
        |  textRsvp TEXT
        |)
        """.trimMargin(), 0)
      // path is the only required column. UNIQUE(sessionId, path) lets ("s1", "a.pdf") and ("s2",
      // "a.pdf") both fit, and with a null sessionId the same path can repeat.
      driver.execute(null, """
        |CREATE TABLE DbFile (
        |  sessionId TEXT,
        |  name TEXT,
        |  path TEXT NOT NULL,
        |  UNIQUE(sessionId, path)
        |)
        """.trimMargin(), 0)
      // Keyed by id alone, so a filter id belongs to one event at a time.
      driver.execute(null, """
        |CREATE TABLE DbFilter (
        |  id TEXT NOT NULL PRIMARY KEY,
        |  eventId TEXT,
        |  name TEXT
        |)
        """.trimMargin(), 0)
      // The key pairs id with filterId: option "1" under filter "a" and option "1" under filter
      // "b" are two rows.
      driver.execute(null, """
        |CREATE TABLE DbFilterOption (
        |  id TEXT NOT NULL,
        |  eventId TEXT,
        |  filterId TEXT,
        |  name TEXT,
        |  PRIMARY KEY(id, filterId)
        |)
        """.trimMargin(), 0)
      // One row per event; the four choices are stored as plain text.
      driver.execute(null, """
        |CREATE TABLE DbFilterPreferences (
        |  eventId TEXT NOT NULL PRIMARY KEY,
        |  date TEXT,
        |  venue TEXT,
        |  types TEXT,
        |  custom TEXT
        |)
        """.trimMargin(), 0)
      // Keyed by (eventId, mapType), so each event holds one map per type. Coordinates and zoom
      // are REAL and are read back as Double? and Float?.
      driver.execute(null, """
        |CREATE TABLE DbGeoMap (
        |  eventId TEXT NOT NULL,
        |  mapType TEXT NOT NULL,
        |  location TEXT,
        |  centerLatitude REAL,
        |  centerLongitude REAL,
        |  defaultZoom REAL,
        |  timeZone TEXT,
        |  PRIMARY KEY(eventId, mapType)
        |)
        """.trimMargin(), 0)
      // Has no key or UNIQUE constraint, so identical features can be stored more than once;
      // sessionId, eventId and mapType are required on every row.
      driver.execute(null, """
        |CREATE TABLE DbMapFeature (
        |  sessionId TEXT NOT NULL,
        |  eventId TEXT NOT NULL,
        |  mapType TEXT NOT NULL,
        |  name TEXT,
        |  title TEXT,
        |  latitude REAL,
        |  longitude REAL
        |)
        """.trimMargin(), 0)
      // Keyed by id; isPrivate and customOrder are INTEGER columns that readers receive as
      // Boolean? and Int?.
      driver.execute(null, """
        |CREATE TABLE DbPerson (
        |  id TEXT NOT NULL PRIMARY KEY,
        |  username TEXT,
        |  name TEXT,
        |  firstName TEXT,
        |  lastName TEXT,
        |  email TEXT,
        |  company TEXT,
        |  position TEXT,
        |  level TEXT,
        |  location TEXT,
        |  booth TEXT,
        |  about TEXT,
        |  url TEXT,
        |  avatarUrl TEXT,
        |  facebookUrl TEXT,
        |  twitterUrl TEXT,
        |  linkedinUrl TEXT,
        |  instagramUrl TEXT,
        |  snapchatUrl TEXT,
        |  shortLink TEXT,
        |  videoStreamUrl TEXT,
        |  isPrivate INTEGER,
        |  customOrder INTEGER
        |)
        """.trimMargin(), 0)
      // Every column is NOT NULL, so the four-column UNIQUE applies to every row. A person can
      // hold roles r1 and r2 in one session, but not r1 twice.
      driver.execute(null, """
        |CREATE TABLE DbPersonRole (
        |  eventId TEXT NOT NULL,
        |  sessionId TEXT NOT NULL,
        |  personId TEXT NOT NULL,
        |  role TEXT NOT NULL,
        |  UNIQUE(eventId, sessionId, personId, role)
        |)
        """.trimMargin(), 0)
      // Keyed by (id, eventId), so each event can reuse the same field id.
      driver.execute(null, """
        |CREATE TABLE DbRegistrationFields (
        |  id TEXT NOT NULL,
        |  eventId TEXT NOT NULL,
        |  name TEXT,
        |  type TEXT,
        |  length INTEGER,
        |  required INTEGER,
        |  enabled INTEGER,
        |  PRIMARY KEY(id, eventId)
        |)
        """.trimMargin(), 0)
      // Keyed by id alone. latitude and longitude are TEXT here, unlike the REAL coordinates of
      // DbGeoMap and DbMapFeature, so readers get them as String?.
      driver.execute(null, """
        |CREATE TABLE DbSession (
        |  eventId TEXT,
        |  id TEXT NOT NULL PRIMARY KEY,
        |  sortType INTEGER,
        |  name TEXT,
        |  venue TEXT,
        |  address TEXT,
        |  description TEXT,
        |  availableSeats INTEGER,
        |  rsvpUrl TEXT,
        |  startTime INTEGER,
        |  endTime INTEGER,
        |  sortDate TEXT,
        |  mediaUrl TEXT,
        |  videoStreamUrl TEXT,
        |  latitude TEXT,
        |  longitude TEXT,
        |  shortLink TEXT,
        |  seatStatus TEXT,
        |  seatsTitle TEXT,
        |  isPinned INTEGER
        |)
        """.trimMargin(), 0)
      // value is the column the mapper names value_. The three-column UNIQUE blocks only repeats
      // whose columns are all non-null.
      driver.execute(null, """
        |CREATE TABLE DbSessionFilter (
        |  sessionId TEXT,
        |  type TEXT,
        |  value TEXT,
        |  UNIQUE(sessionId, type, value)
        |)
        """.trimMargin(), 0)
      // Laid out exactly like DbSessionFilter with the same UNIQUE rule, but kept as a separate
      // table.
      driver.execute(null, """
        |CREATE TABLE DbSessionType (
        |  sessionId TEXT,
        |  type TEXT,
        |  value TEXT,
        |  UNIQUE(sessionId, type, value)
        |)
        """.trimMargin(), 0)
      // Has no key column; rows are told apart only by the UNIQUE (eventId, typeId, name).
      driver.execute(null, """
        |CREATE TABLE DbSubtype (
        |  eventId TEXT,
        |  typeId TEXT,
        |  name TEXT,
        |  UNIQUE(eventId, typeId, name)
        |)
        """.trimMargin(), 0)
      // Keyed by id alone; sortOrder is INTEGER and read as Int?.
      driver.execute(null, """
        |CREATE TABLE DbType (
        |  id TEXT NOT NULL PRIMARY KEY,
        |  eventId TEXT,
        |  name TEXT,
        |  sortOrder INTEGER,
        |  color TEXT
        |)
        """.trimMargin(), 0)
      // Repeats the DbPerson profile columns without customOrder and adds three INTEGER flags;
      // keyed by id.
      driver.execute(null, """
        |CREATE TABLE DbUser (
        |  id TEXT NOT NULL PRIMARY KEY,
        |  username TEXT,
        |  name TEXT,
        |  firstName TEXT,
        |  lastName TEXT,
        |  email TEXT,
        |  company TEXT,
        |  position TEXT,
        |  level TEXT,
        |  location TEXT,
        |  booth TEXT,
        |  about TEXT,
        |  url TEXT,
        |  avatarUrl TEXT,
        |  facebookUrl TEXT,
        |  twitterUrl TEXT,
        |  linkedinUrl TEXT,
        |  instagramUrl TEXT,
        |  snapchatUrl TEXT,
        |  shortLink TEXT,
        |  videoStreamUrl TEXT,
        |  isPrivate INTEGER,
        |  emailNotificationsEnabled INTEGER,
        |  individualEmailsEnabled INTEGER,
        |  registrationRequired INTEGER
        |)
        """.trimMargin(), 0)
      // Keyed by id; both current ids are nullable, so a row can hold neither.
      driver.execute(null, """
        |CREATE TABLE DbUserPreference (
        |  id TEXT NOT NULL PRIMARY KEY,
        |  currentEventId TEXT,
        |  currentUserId TEXT
        |)
        """.trimMargin(), 0)
      // UNIQUE(userId, sessionId) leaves eventId out, so the same user and session cannot appear
      // under two events. A null userId or sessionId escapes the check.
      driver.execute(null, """
        |CREATE TABLE DbUserSession (
        |  userId TEXT,
        |  eventId TEXT,
        |  sessionId TEXT,
        |  status TEXT,
        |  UNIQUE(userId, sessionId)
        |)
        """.trimMargin(), 0)
      // eventId is required, and UNIQUE(eventId, name) stops two venues of one event from sharing
      // a name, though a null name can repeat.
      driver.execute(null, """
        |CREATE TABLE DbVenue (
        |  eventId TEXT NOT NULL,
        |  name TEXT,
        |  address TEXT,
        |  capacity INTEGER,
        |  UNIQUE(eventId, name)
        |)
        """.trimMargin(), 0)
    }

    // Issues no statements, so moving between versions changes no table; columns added in create
    // reach only databases created afresh.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ): Unit {
    }
  }
}
