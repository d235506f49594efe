/*
 * Names the schedule pager's pages and maps a page number back to one.
 */
package com.ixroro.ui.schedule

/**
 * The schedule sub-tabs; [tabNumber] is the pager position.
 */
enum class ScheduleTab(val tabNumber: Int) {
    SCHEDULE(0),
    MY_SCHED(1);

    companion object {
        /**
         * Unknown numbers, such as 2 or -1, give SCHEDULE.
         */
        fun fromTabNumber(tabNumber: Int): ScheduleTab = values().firstOrNull { it.tabNumber == tabNumber } ?: SCHEDULE
    }
}
