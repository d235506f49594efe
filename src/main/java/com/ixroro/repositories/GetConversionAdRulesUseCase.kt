package com.ixroro.repositories

import com.ixroro.models.config.EventConfig
import com.ixroro.repositories.data.GetRemoteConfigUseCase
import com.ixroro.repositories.preferences.InAppMessagingManager
import com.ixroro.utils.TimeBuilder
import com.ixroro.utils.extensions.toInstantMillis
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class GetConversionAdRulesUseCase @Inject constructor(
        private val conversionAdEventsRepository: ConversionAdEventsRepository,
        private val getRemoteConfigUseCase: GetRemoteConfigUseCase,
        private val inAppMessagingManager: InAppMessagingManager,
        private val timeBuilder: TimeBuilder
) {

    /**
     * Settings are checked first, so no time or database work happens when ads are off.
     */
    fun shouldShowConversionAdForEvent(eventConfig: EventConfig): Single<Boolean> {
        // Check the in-app messaging setting and that the Remote Config flag is on
        if (!inAppMessagingManager.getEnableInAppMessaging() || !getRemoteConfigUseCase.shouldShowConversionAds()) {
            return Single.just(false)
        }

        val currentDate = timeBuilder.currentTime
        val endDate = timeBuilder.convertToCurrentTime(eventConfig.endTime)
        // Seven days in milliseconds is 604,800,000, added to endTime in epoch millis.
        val expiryDate = eventConfig.endTime + 7 * 24 * 60 * 60 * 1000

        // The event's last day has not been reached yet, or a week has passed since the event ended
        if (currentDate.year != endDate.year || currentDate.dayOfYear < endDate.dayOfYear || currentDate.toInstantMillis() >= expiryDate) {
            // The ad shows only from the start of the end date's day until seven days after
            // endTime. The year must also match, so an event ending Dec 30 gives no ad from Jan 1.
            return Single.just(false)
        }

        return conversionAdEventsRepository.hasEntryForEvent(eventConfig.eventId).map { hasEntryForEvent ->
            // if there is no entry for this event id, it means that the ad needs to be shown
            return@map !hasEntryForEvent
        }
    }

    /**
     * Recording this makes hasEntryForEvent true, so the ad is not shown again for this event.
     */
    fun saveConversionAdShownForEvent(eventId: String) = conversionAdEventsRepository.addEntryForEvent(eventId)
}
