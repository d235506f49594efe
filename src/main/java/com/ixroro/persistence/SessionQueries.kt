/*
 * Reads, saves and clears an event's sessions, keyed by session id. Each reader hands all 20
 * columns to a mapper in table order; getSession and getSessions also have forms that return
 * DbSession. Times arrive as Long?, isPinned as Boolean?, and latitude and longitude as String?,
 * because the session table stores them as TEXT.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface SessionQueries : Transacter {
  public fun <T : Any> getAllForEvent(eventId: String?, mapper: (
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
  ) -> T): Query<T>

  /**
   * id is the table's primary key, so the result holds zero or one row.
   */
  public fun <T : Any> getSession(id: String, mapper: (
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
  ) -> T): Query<T>

  public fun getSession(id: String): Query<DbSession>

  /**
   * Rows come back only for ids that are stored.
   */
  public fun <T : Any> getSessions(ids: Collection<String>, mapper: (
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
  ) -> T): Query<T>

  public fun getSessions(ids: Collection<String>): Query<DbSession>

  /**
   * Reads only the id column; its strings fit the sessionIds collections that FileQueries,
   * SessionFilterQueries and SessionTypeQueries take.
   */
  public fun getAllIdsForEvent(eventId: String?): Query<String>

  public fun insertOrReplace(DbSession: DbSession): Unit

  /**
   * Files, session filters and session types hold no eventId column; they are cleared by session
   * id through their own deleteAllForSessions.
   */
  public fun deleteAllForEvent(eventId: String?): Unit
}
