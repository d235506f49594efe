/*
 * One event entry in which base, title and group are required. The other fields have defaults, for
 * example start and end are 0 and locale is en_US.
 */
package com.ixroro.network.event

data class NetworkEventSearchItem(
    val id: String? = null,
    val base: String,
    val title: String,
    val start: Long = 0L,
    val end: Long = 0L,
    val date_range: String = "",
    val locale: String = "en_US",
    val timezone: String = "",
    val privacy: NetworkEventPrivacy? = null,
    val group: String,
    val thumbnails: List<NetworkThumbnail> = emptyList(),
)
