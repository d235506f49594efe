/*
 * Loads the event configuration either fresh from EventConfigRepository or from what is stored for
 * the event id kept in user preferences. Fetching also makes the fetched event current: it saves
 * the id to preferences and hands it to the analytics recorder, so a later get reads that event's
 * config.
 */
package com.ixroro.repositories.config

import com.ixroro.models.config.EventConfig
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.repositories.preferences.UserPreferencesUpdateData
import com.ixroro.utils.BasePerformanceTracker
import com.ixroro.utils.Logger
import com.ixroro.utils.Optional
import com.ixroro.utils.extensions.logError
import io.reactivex.Single
import javax.inject.Inject

class GetEventConfigUseCase @Inject constructor(
    private val eventConfigRepository: EventConfigRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val analyticsRecorder: BaseAnalyticsRecorder,
    private val performanceTracker: BasePerformanceTracker
) {

    /**
     * The config is emitted only after savePreferences completes, and analytics is updated only on
     * success, so a failed save leaves the analytics event id unchanged.
     */
    fun fetchEventConfigForCurrentEvent(): Single<EventConfig> =
        eventConfigRepository.fetchEventConfig()
            .flatMap { config ->
                userPreferencesRepository.savePreferences(UserPreferencesUpdateData(currentEventId = config.eventId))
                    .toSingle { config }
            }
            .doOnSuccess { config ->
                analyticsRecorder.updateEventId(
                    config.eventId
                )
            }

    fun getEventConfigForCurrentEvent(): Single<EventConfig> =
        userPreferencesRepository.getCurrentEventId()
            .flatMap { eventId ->
                eventConfigRepository.getEventConfigForEvent(eventId)
                    .doOnSubscribe { performanceTracker.startNewTracking("getEventConfigForCurrentEvent") }
                    .doOnSuccess { performanceTracker.endTracking("getEventConfigForCurrentEvent") }
            }
            .map { optionalEventConfig ->
                when {
                    // An empty Optional is logged and then thrown, which becomes an error on the
                    // Single.
                    optionalEventConfig.hasValue() -> optionalEventConfig.readValueSafe()
                    else -> {
                        val exception = Exception("No current event when getting event config")
                        Logger.logError(exception)
                        throw exception
                    }
                }
            }

    /**
     * Uses the same lookup without timing or unwrapping, so an empty Optional is emitted as a
     * value and the caller decides what a missing config means.
     */
    fun getEventConfigForCurrentEventOptional(): Single<Optional<EventConfig>> =
        userPreferencesRepository.getCurrentEventId()
            .flatMap { eventId ->
                eventConfigRepository.getEventConfigForEvent(eventId)
            }.logError()
}
