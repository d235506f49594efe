/*
 * Event search items split into current and past lists.
 */
package com.ixroro.models.event

data class EventList(
    val current: List<EventSearchItem>,
    val past: List<EventSearchItem>,
)
