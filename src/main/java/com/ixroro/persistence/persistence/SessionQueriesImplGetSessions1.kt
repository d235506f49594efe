package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlCursor
import kotlin.jvm.functions.Function1

/**
 * Turns one cursor row into R through the mapper. The indexes 0 to 19 must follow the query's
 * column order.
 */
internal class SessionQueriesImplGetSessions1<out R : Any>(
  private val mapper: (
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
    pinned: Boolean?
  ) -> R
) : Function1<SqlCursor, R> {
  /**
   * Only id is non-null, and a null there throws. Integer columns are read as Long and narrowed
   * with toInt(). A pinned value other than 1, such as 2, reads as false.
   */
  override fun invoke(cursor: SqlCursor): R = mapper(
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
