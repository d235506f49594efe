/*
 * Pairs each Query with the exact listener it was given, so removal targets that listener only.
 */
package com.ixroro.repositories

import com.squareup.sqldelight.Query

/**
 * A repository whose observe streams keep SQLDelight listeners until clearQueryListeners runs.
 */
interface DisposableRepository {

    val queriesWithListeners: MutableList<Pair<Query<Any>, Query.Listener>>

    /**
     * Removes each listener from its query, then empties the list, so a second call does nothing.
     */
    fun clearQueryListeners() {
        queriesWithListeners.forEach { (query, listener) -> query.removeListener(listener) }
        queriesWithListeners.clear()
    }
}
