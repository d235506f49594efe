/*
 * Being sealed with two objects, a when over it needs no else branch.
 */
package com.ixroro.models.config

/**
 * Whether the fetched config differs from the one sent; anything but "unchanged" counts as changed.
 */
sealed class EventConfigStatus(val status: String) {
    object Changed : EventConfigStatus("changed")
    object Unchanged : EventConfigStatus("unchanged")

    companion object {
        /**
         * Case-sensitive, so "Unchanged" and the empty string both give Changed.
         */
        fun fromString(status: String): EventConfigStatus =
            if (status == Unchanged.status) Unchanged else Changed
    }
}
