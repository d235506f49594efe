/*
 * Defines the row kinds a schedule list can hold: a session row with preformatted display texts, a
 * date header, and a banner that carries an event config.
 */
package com.ixroro.ui.schedule

import com.ixroro.models.config.EventConfig
import com.ixroro.models.session.Session
import org.threeten.bp.ZonedDateTime

sealed class ScheduleItemData {

    data class ScheduleData(
        val session: Session,
        val capacityText: String,
        val rolesText: String,
        val displayDate: String,
        val displayTime: String,
        val isAuthenticated: Boolean = false,
        val isMap: Boolean = false
    ) : ScheduleItemData()

    data class ScheduleHeaderData(
        val date: ZonedDateTime,
        val displayDate: String
    ) : ScheduleItemData()

    /**
     * The config may be null, so anything that shows the banner must handle a missing config.
     */
    data class ScheduleBannerData(
        val config: EventConfig?
    ) : ScheduleItemData()
}
