package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbSession
import kotlin.jvm.functions.Function20

/**
 * Builds a DbSession from the 20 mapped columns by position, field for field like
 * SessionQueriesImplGetSession2.
 */
internal object SessionQueriesImplGetSessions2 : Function20<String?, String, Int?, String?, String?,
        String?, String?, Int?, String?, Long?, Long?, String?, String?, String?, String?, String?,
        String?, String?, String?, Boolean?, DbSession> {
  /**
   * A swapped pair of same-typed parameters still compiles, so keep this order identical to the
   * DbSession constructor.
   */
  override fun invoke(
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
  ) = DbSession (
      eventId,
      id,
      sortType,
      name,
      venue,
      address,
      description,
      availableSeats,
      rsvpUrl,
      startTime,
      endTime,
      sortDate,
      mediaUrl,
      videoStreamUrl,
      latitude,
      longitude,
      shortLink,
      seatStatus,
      seatsTitle,
      pinned
  )
}
