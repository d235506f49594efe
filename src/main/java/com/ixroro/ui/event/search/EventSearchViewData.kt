/*
 * Immutable model for one row. isHeader picks the layout, and header rows show only title.
 */
package com.ixroro.ui.event.search

import com.ixroro.models.Thumbnail
import com.ixroro.models.event.EventPrivacy

data class EventSearchViewData(
        val id: String,
        val isHeader: Boolean,
        val title: String,
        val dateRange: String,
        val baseUrl: String,
        val thumbnails: List<Thumbnail>,
        val eventPrivacy: EventPrivacy? = null
)
