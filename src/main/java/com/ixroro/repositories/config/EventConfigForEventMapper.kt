/*
 * An RxJava Function that combines the parts of AllEventConfigData into one optional EventConfig.
 */
package com.ixroro.repositories.config

import com.ixroro.models.config.EventConfig
import com.ixroro.utils.Optional
import io.reactivex.functions.Function

/**
 * Puts the separately stored lists into the stored config row; no row gives NoValue.
 */
internal object EventConfigForEventMapper
    : Function<EventConfigRepository.AllEventConfigData, Optional<EventConfig>> {

    override fun apply(data: EventConfigRepository.AllEventConfigData): Optional<EventConfig> {
        // If readValue() returns null, the result is NoValue and the four lists are never read.
        val eventConfig = data.eventConfig.readValue() ?: return Optional.NoValue
        // copy keeps the stored row's other fields and replaces only the four lists.
        return Optional.Value(eventConfig.copy(
                filters = data.filters,
                types = data.types,
                venues = data.venues,
                registrationFields = data.registrationFields,
        ))
    }
}
