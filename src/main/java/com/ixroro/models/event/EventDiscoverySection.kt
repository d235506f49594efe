/*
 * One titled group of events, with its row count and ordering value.
 */
package com.ixroro.models.event

data class EventDiscoverySection(
    val group: String,
    val title: String,
    val subtitle: String,
    val rows: Int,
    val order: Int,
    val events: List<EventSearchItem>,
)
