package com.ixroro.models.filter

/**
 * The schedule filter choices of an event. A blank date or venue means no selection; the maps are
 * keyed by type/subtype name and filter option name.
 */
data class FilterPreferences(
    val date: String,
    val venue: String,
    val types: Map<String, Boolean>,
    val filters: Map<String, Boolean>,
)
