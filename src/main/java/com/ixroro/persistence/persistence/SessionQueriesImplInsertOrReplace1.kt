package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbSession
import com.squareup.sqldelight.db.SqlPreparedStatement
import kotlin.jvm.functions.Function1

/**
 * Binds one DbSession to the insert-or-replace statement. Bind indexes are 1-based, so index n
 * here is column n-1 on the read side.
 */
internal class SessionQueriesImplInsertOrReplace1(
  private val session: DbSession
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, session.eventId)
    statement.bindString(2, session.id)
    // Int fields are widened because integers are bound only as Long. A null value stays null.
    statement.bindLong(3, session.sortType?.toLong())
    statement.bindString(4, session.name)
    statement.bindString(5, session.venue)
    statement.bindString(6, session.address)
    statement.bindString(7, session.description)
    statement.bindLong(8, session.availableSeats?.toLong())
    statement.bindString(9, session.rsvpUrl)
    statement.bindLong(10, session.startTime)
    statement.bindLong(11, session.endTime)
    statement.bindString(12, session.sortDate)
    statement.bindString(13, session.mediaUrl)
    statement.bindString(14, session.videoStreamUrl)
    statement.bindString(15, session.latitude)
    statement.bindString(16, session.longitude)
    statement.bindString(17, session.shortLink)
    statement.bindString(18, session.seatStatus)
    statement.bindString(19, session.seatsTitle)
    // Inverse of the read mapping: true becomes 1, false becomes 0, and null stays NULL.
    statement.bindLong(20, session.isPinned?.let { if (it) 1L else 0L })
  }
}
