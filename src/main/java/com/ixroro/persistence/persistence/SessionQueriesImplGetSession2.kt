package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbSession
import kotlin.jvm.functions.Function20

/**
 * Copies the 20 session columns into a DbSession by position, so this parameter order must match
 * the DbSession constructor exactly.
 */
internal object SessionQueriesImplGetSession2 : Function20<String?, String, Int?, String?, String?,
        String?, String?, Int?, String?, Long?, Long?, String?, String?, String?, String?, String?,
        String?, String?, String?, Boolean?, DbSession> {
    /**
     * Many neighbouring parameters share type String?, so swapping two of them, such as venue and
     * address, still compiles but stores the wrong fields.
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
