/*
 * Reads and writes DbSession rows through a SqlDriver and keeps observed queries current. Reads by
 * event, by one id or by a set of ids wrap a 20-argument mapper with sessionMapper, and overloads
 * map straight to DbSession. getAllIdsForEvent returns ids alone. Each Query is tied to one of
 * four listener lists, and both writes, a whole-row replace and a delete by event, notify all
 * four. A null eventId is treated as a value: reads and deletes switch the comparison to IS so
 * that rows with a NULL eventId match.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbSession
import com.ixroro.persistence.SessionQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * database is used only to reach the four lists, through database.sessionQueries, when a write
 * notifies.
 */
internal class SessionQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SessionQueries {
  /**
   * Listener lists, one per read. They are copy-on-write, so queries may join or leave while
   * notifyQueries iterates them.
   */
  internal val getAllForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getSession: MutableList<Query<*>> = copyOnWriteList()

  internal val getSessions: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllIdsForEvent: MutableList<Query<*>> = copyOnWriteList()

  /**
   * A null eventId selects the sessions stored with no event.
   */
  public override fun <T : Any> getAllForEvent(eventId: String?, mapper: (
    eventId: String?,
    id: String,
    sortType: Int?,
    name: String?,
    venue: String?,
    address: String?,
    description: String?,
    availableSeats: Int?,
    rsvpUrl: String?,
    startTime: Long?,
    endTime: Long?,
    sortDate: String?,
    mediaUrl: String?,
    videoStreamUrl: String?,
    latitude: String?,
    longitude: String?,
    shortLink: String?,
    seatStatus: String?,
    seatsTitle: String?,
    isPinned: Boolean?
  ) -> T): Query<T> = GetAllForEventQuery(eventId, sessionMapper(mapper))

  /**
   * GetSessionQuery keeps id and binds it on every run, so a re-run after a notification sees
   * current values.
   */
  public override fun <T : Any> getSession(id: String, mapper: (
    eventId: String?,
    id: String,
    sortType: Int?,
    name: String?,
    venue: String?,
    address: String?,
    description: String?,
    availableSeats: Int?,
    rsvpUrl: String?,
    startTime: Long?,
    endTime: Long?,
    sortDate: String?,
    mediaUrl: String?,
    videoStreamUrl: String?,
    latitude: String?,
    longitude: String?,
    shortLink: String?,
    seatStatus: String?,
    seatsTitle: String?,
    isPinned: Boolean?
  ) -> T): Query<T> = GetSessionQuery(id, sessionMapper(mapper))

  /**
   * ::DbSession takes the 20 columns by position, so the table's column order must match the
   * DbSession constructor.
   */
  public override fun getSession(id: String): Query<DbSession> = getSession(id, ::DbSession)

  /**
   * GetSessionsQuery rebuilds its IN list on each run. Unknown ids add no row.
   */
  public override fun <T : Any> getSessions(ids: Collection<String>, mapper: (
    eventId: String?,
    id: String,
    sortType: Int?,
    name: String?,
    venue: String?,
    address: String?,
    description: String?,
    availableSeats: Int?,
    rsvpUrl: String?,
    startTime: Long?,
    endTime: Long?,
    sortDate: String?,
    mediaUrl: String?,
    videoStreamUrl: String?,
    latitude: String?,
    longitude: String?,
    shortLink: String?,
    seatStatus: String?,
    seatsTitle: String?,
    isPinned: Boolean?
  ) -> T): Query<T> = GetSessionsQuery(ids, sessionMapper(mapper))

  public override fun getSessions(ids: Collection<String>): Query<DbSession> = getSessions(ids, ::DbSession)

  /**
   * Only the id column is selected, so the mapper reads column 0. A NULL id would throw at !!.
   */
  public override fun getAllIdsForEvent(eventId: String?): Query<String> = GetAllIdsForEventQuery(eventId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Bind indexes are 1-based, so index n here is column n-1 on the read side.
   */
  public override fun insertOrReplace(DbSession: DbSession) {
    // The 20 placeholders match the 20 binds below. On a uniqueness conflict SQLite replaces the
    // whole row, so null fields overwrite stored ones.
    driver.execute(1690502612, """
        |INSERT OR REPLACE INTO DbSession(
        |  eventId,
        |  id,
        |  sortType,
        |  name,
        |  venue,
        |  address,
        |  description,
        |  availableSeats,
        |  rsvpUrl,
        |  startTime,
        |  endTime,
        |  sortDate,
        |  mediaUrl,
        |  videoStreamUrl,
        |  latitude,
        |  longitude,
        |  shortLink,
        |  seatStatus,
        |  seatsTitle,
        |  isPinned
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 20) {
          bindString(1, DbSession.eventId)
          bindString(2, DbSession.id)
          // Int fields are widened because integers are bound only as Long. A null value stays null.
          bindLong(3, DbSession.sortType?.toLong())
          bindString(4, DbSession.name)
          bindString(5, DbSession.venue)
          bindString(6, DbSession.address)
          bindString(7, DbSession.description)
          bindLong(8, DbSession.availableSeats?.toLong())
          bindString(9, DbSession.rsvpUrl)
          // startTime and endTime are already Long and bind as they are.
          bindLong(10, DbSession.startTime)
          bindLong(11, DbSession.endTime)
          bindString(12, DbSession.sortDate)
          bindString(13, DbSession.mediaUrl)
          bindString(14, DbSession.videoStreamUrl)
          bindString(15, DbSession.latitude)
          bindString(16, DbSession.longitude)
          bindString(17, DbSession.shortLink)
          bindString(18, DbSession.seatStatus)
          bindString(19, DbSession.seatsTitle)
          // Inverse of the read mapping: true becomes 1, false becomes 0, and null stays NULL.
          bindLong(20, DbSession.isPinned?.let { if (it) 1L else 0L })
        }
    // Runs after the statement, so every observed session query re-reads data that holds the
    // change.
    notifyQueries(1690502612, { database.sessionQueries.getAllForEvent + database.sessionQueries.getSession +
        database.sessionQueries.getSessions + database.sessionQueries.getAllIdsForEvent })
  }

  /**
   * Deletes every session of one event. A null eventId deletes the sessions that have no event.
   */
  public override fun deleteAllForEvent(eventId: String?) {
    // In SQL, eventId = NULL is never true, so a null eventId swaps in IS. For example, null gives
    // WHERE eventId IS ? and "e1" gives WHERE eventId = ?. Because the text varies, no statement
    // identifier is passed.
    driver.execute(null, """DELETE FROM DbSession WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
          bindString(1, eventId)
        }
    // All four lists are notified, including getSession and getSessions, since deleted rows may be
    // among their results.
    notifyQueries(596480931, { database.sessionQueries.getAllForEvent + database.sessionQueries.getSession +
        database.sessionQueries.getSessions + database.sessionQueries.getAllIdsForEvent })
  }

  /**
   * Turns one SELECT * row into T through the mapper. Only id is non-null, and a null there throws.
   * Integer columns are read as Long and narrowed with toInt(). An isPinned value other than 1, such
   * as 2, reads as false.
   */
  private fun <T : Any> sessionMapper(mapper: (
    eventId: String?,
    id: String,
    sortType: Int?,
    name: String?,
    venue: String?,
    address: String?,
    description: String?,
    availableSeats: Int?,
    rsvpUrl: String?,
    startTime: Long?,
    endTime: Long?,
    sortDate: String?,
    mediaUrl: String?,
    videoStreamUrl: String?,
    latitude: String?,
    longitude: String?,
    shortLink: String?,
    seatStatus: String?,
    seatsTitle: String?,
    isPinned: Boolean?
  ) -> T): (SqlCursor) -> T = { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1)!!,
      cursor.getLong(2)?.toInt(),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)?.toInt(),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      // The pinned flag is stored as 1/0
      cursor.getLong(19)?.let { it == 1L }
    )
  }

  /**
   * Keeps eventId and picks = or IS on each run, the same way deleteAllForEvent does.
   */
  private inner class GetAllForEventQuery<out T : Any>(
    @JvmField val eventId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForEvent, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbSession WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
          bindString(1, eventId)
        }

    override fun toString(): String = "session.sq:getAllForEvent"
  }

  /**
   * Single-id read tied to the getSession list.
   */
  private inner class GetSessionQuery<out T : Any>(
    @JvmField val id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getSession, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-857495644, """SELECT * FROM DbSession WHERE id = ?""", 1) {
          bindString(1, id)
        }

    override fun toString(): String = "session.sq:getSession"
  }

  /**
   * Read for a set of ids, tied to the getSessions list.
   */
  private inner class GetSessionsQuery<out T : Any>(
    @JvmField val ids: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getSessions, mapper) {
    override fun execute(): SqlCursor {
      // The placeholder count is built on each run, so three ids give three ? marks bound at 1 to
      // 3.
      val idsIndexes = createArguments(count = ids.size)
      return driver.executeQuery(null, """SELECT * FROM DbSession WHERE id IN $idsIndexes""", ids.size) {
              ids.forEachIndexed { index, ids_ ->
                bindString(index + 1, ids_)
              }
            }
    }

    override fun toString(): String = "session.sq:getSessions"
  }

  /**
   * Unlike the other reads, this one selects id alone, so its mapper is not sessionMapper.
   */
  private inner class GetAllIdsForEventQuery<out T : Any>(
    @JvmField val eventId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllIdsForEvent, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT id FROM DbSession WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1) {
          bindString(1, eventId)
        }

    override fun toString(): String = "session.sq:getAllIdsForEvent"
  }
}
