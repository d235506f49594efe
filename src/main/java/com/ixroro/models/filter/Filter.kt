package com.ixroro.models.filter

/**
 * A custom session filter of an event with its options.
 */
data class Filter(
    val id: String,
    val name: String,
    val options: List<FilterOption>,
)
