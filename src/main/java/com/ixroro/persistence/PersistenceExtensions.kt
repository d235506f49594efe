/*
 * Calls action on each SQLDelight query change, and returns the listener so callers can detach it.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query

fun Query<*>.listenToChanges(action: () -> Unit): Query.Listener {
    val listener = object : Query.Listener {
        override fun queryResultsChanged() {
            action()
        }
    }
    this.addListener(listener)
    return listener
}
