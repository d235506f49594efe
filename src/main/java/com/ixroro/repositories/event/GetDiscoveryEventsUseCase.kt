/*
 * Wraps EventsRepository.getDiscoveryEvents, sorts the sections ascending by order, logs errors
 * and turns failures into the message "Failed to fetch events".
 */
package com.ixroro.repositories.event

import com.ixroro.models.event.EventDiscoverySection
import com.ixroro.repositories.utils.transformErrorToMessage
import com.ixroro.utils.extensions.logError
import io.reactivex.Single
import javax.inject.Inject

class GetDiscoveryEventsUseCase @Inject constructor(
    private val eventsRepository: EventsRepository,
) {

    fun getDiscoveryEvents(): Single<List<EventDiscoverySection>> {
        return eventsRepository.getDiscoveryEvents()
            .map { it.sortedBy { section -> section.order } }
            .logError()
            .transformErrorToMessage("Failed to fetch events")
    }

}
