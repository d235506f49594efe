/*
 * One discovery section's group, titles, row count and sort order, all required.
 */
package com.ixroro.network.event.discovery

data class NetworkEventDiscoverySection(
    val group: String,
    val title: String,
    val subtitle: String,
    val rows: Int,
    val sortorder: Int
)
