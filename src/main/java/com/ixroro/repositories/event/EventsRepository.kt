/*
 * Turns EventsApi responses into app event models, each returned as an RxJava Single. All three
 * public fetches convert network search items through toEventSearchItem, which in turn converts
 * thumbnails with toThumbnail. The event list splits items into current and past by their group
 * value. Discovery buckets events by group and attaches each bucket to the section with the same
 * group. Only searchEvents applies transformErrorToMessage, and getDiscoveryEvents does not call
 * logError either.
 */
package com.ixroro.repositories.event

import com.ixroro.models.Thumbnail
import com.ixroro.models.event.EventDiscoverySection
import com.ixroro.models.event.EventList
import com.ixroro.models.event.EventListGroup
import com.ixroro.models.event.EventPrivacy
import com.ixroro.models.event.EventSearchItem
import com.ixroro.network.event.EventsApi
import com.ixroro.network.event.NetworkEventSearchItem
import com.ixroro.network.event.NetworkThumbnail
import com.ixroro.repositories.utils.toEventPrivacy
import com.ixroro.repositories.utils.transformErrorToMessage
import com.ixroro.utils.extensions.logError
import io.reactivex.Single
import java.util.Locale
import javax.inject.Inject

class EventsRepository @Inject constructor(
    private val eventsApi: EventsApi
) {

    /**
     * Items whose group matches neither the CURRENT nor the PAST type are dropped. A group with no
     * items gives an empty list, so an empty response yields two empty lists. groupBy keeps the
     * API order within each list.
     */
    fun fetchEventsList(appId: String): Single<EventList> {
        return eventsApi.fetchEventList(appId)
            .map { response -> response.result.map { toEventSearchItem(it) }.groupBy { it.group } }
            .map { groupMap ->
                EventList(
                    current = groupMap[EventListGroup.CURRENT.type].orEmpty(),
                    past = groupMap[EventListGroup.PAST.type].orEmpty()
                )
            }
            .logError()
    }

    fun getDiscoveryEvents(): Single<List<EventDiscoverySection>> {
        return eventsApi.getDiscoveryEvents()
            .map { response ->
                val eventsToGroupMap = response.result.events.groupBy { it.group }
                // The output follows the response's section order. Events whose group has no
                // section are dropped, and a section with no matching events gets an empty list.
                // Within a bucket every group is equal, so the sort runs by start, then by title.
                response.result.sections.map { section ->
                    EventDiscoverySection(
                        group = section.group,
                        title = section.title,
                        subtitle = section.subtitle,
                        rows = section.rows,
                        order = section.sortorder,
                        events = eventsToGroupMap[section.group]
                            ?.map { toEventSearchItem(it) }
                            ?.sortedWith(compareBy({ it.group }, { it.start }, { it.title }))
                            .orEmpty()
                    )
                }
            }
    }

    fun searchEvents(query: String): Single<List<EventSearchItem>> {
        return eventsApi.getEventSearch(query)
            .map { it.result.map { networkEventSearchItem -> toEventSearchItem(networkEventSearchItem) } }
            .logError()
            .transformErrorToMessage("Unable to fetch events")
    }

    /**
     * A null id becomes empty. A missing privacy falls back to a default EventPrivacy(). start and
     * end are multiplied by 1000, so 1500 becomes 1500000.
     */
    private fun toEventSearchItem(item: NetworkEventSearchItem): EventSearchItem {
        return EventSearchItem(
            id = item.id.orEmpty(),
            baseUrl = item.base,
            title = item.title,
            start = item.start * 1000,
            end = item.end * 1000,
            dateRange = item.date_range,
            locale = Locale(item.locale),
            timeZone = item.timezone,
            eventPrivacy = item.privacy?.toEventPrivacy() ?: EventPrivacy(),
            group = item.group,
            thumbnails = item.thumbnails.map { networkThumbnail -> toThumbnail(networkThumbnail) }
        )
    }

    /**
     * A null size or url becomes an empty string, and height and width pass through unchanged.
     */
    private fun toThumbnail(item: NetworkThumbnail): Thumbnail {
        return Thumbnail(
            size = item.size.orEmpty(),
            url = item.url.orEmpty(),
            height = item.height,
            width = item.width
        )
    }

}
