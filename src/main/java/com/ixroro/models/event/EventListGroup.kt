/*
 * Group values matched as written, in lowercase; any other value has no constant.
 */
package com.ixroro.models.event

/**
 * The group value of an event in the event list.
 */
enum class EventListGroup(val type: String) {
    CURRENT("current"),
    PAST("past")
}
