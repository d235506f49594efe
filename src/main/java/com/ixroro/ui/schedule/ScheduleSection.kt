/*
 * Groups one date header with the session rows listed under it.
 */
package com.ixroro.ui.schedule

data class ScheduleSection(val headerData: ScheduleItemData.ScheduleHeaderData, val scheduleData: List<ScheduleItemData.ScheduleData> )
