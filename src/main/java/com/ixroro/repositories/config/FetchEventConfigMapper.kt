/*
 * An RxJava Function returning a SingleSource, so it fits a flatMap over fetched configs. Each
 * fetched EventConfig becomes a Single that saves the config and then emits that same config.
 */
package com.ixroro.repositories.config

import com.ixroro.models.config.EventConfig
import io.reactivex.Completable
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Stores a fetched config (its row and the four lists kept by their own repositories), then emits it.
 */
internal class FetchEventConfigMapper(private val repository: EventConfigRepository)
    : Function<EventConfig, SingleSource<out EventConfig>> {

    /**
     * fromCallable defers the row insert until subscription, so calling apply alone writes
     * nothing.
     */
    override fun apply(eventConfig: EventConfig): SingleSource<out EventConfig> {
        val eventId = eventConfig.eventId
        // mergeArray subscribes to all five saves together, in no set order. toSingleDefault emits
        // eventConfig only after every save completes, and the first error fails the Single with
        // that error.
        return Completable.mergeArray(
                Completable.fromCallable { repository.eventConfigQueries.insertOrReplace(repository.toDbEventConfig(eventConfig)) },
                repository.filterRepository.saveAllFiltersForEvent(eventId, eventConfig.filters),
                repository.eventTypeRepository.saveAllTypesForEvent(eventId, eventConfig.types),
                repository.venueRepository.saveVenuesForEvent(eventId, eventConfig.venues),
                repository.registrationRepository.saveRegistrationFields(eventConfig.registrationFields),
        ).toSingleDefault(eventConfig)
    }
}
