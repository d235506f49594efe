/*
 * Decides whether to show the app-review prompt at most once per app version. The prompt is shown
 * only on the event's last day, within a few hours of its end time. A positive answer also saves
 * the current version code in preferences, so it also counts as a write. Callers should call it
 * only when they will show the prompt.
 */
package com.ixroro.repositories

import com.ixroro.models.config.EventConfig
import com.ixroro.persistence.PrefManager
import com.ixroro.utils.BaseAppHelper
import com.ixroro.utils.TimeBuilder
import javax.inject.Inject
import org.threeten.bp.ZonedDateTime

class GetReviewAppRulesUseCase @Inject constructor(
        private val appHelper: BaseAppHelper,
        private val prefManager: PrefManager,
        private val timeBuilder: TimeBuilder
) {

    fun shouldShowReviewApp(eventConfig: EventConfig): Boolean {

        val currentDate = timeBuilder.currentTime
        val endDate = timeBuilder.convertToCurrentTime(eventConfig.endTime)

        // The version check runs first. The version is saved only when all three checks pass, so a
        // day that fails keeps the prompt available.
        if (shouldShowForCurrentAppVersion() && isLastDayOfEvent(currentDate, endDate) && isWithinEventEndTimeThreshold(currentDate, endDate)) {
            saveShownForCurrentAppVersion()
            return true
        }

        return false
    }

    private fun shouldShowForCurrentAppVersion(): Boolean {
        val lastReviewVersion = prefManager.lastAppReviewVersion
        val versionCode = appHelper.versionCode
        return lastReviewVersion < versionCode
    }

    private fun saveShownForCurrentAppVersion() {
        prefManager.lastAppReviewVersion = appHelper.versionCode.toLong()
    }

    /**
     * The year and the day of year are compared.
     */
    private fun isLastDayOfEvent(currentDate: ZonedDateTime, eventEndDate: ZonedDateTime)
            = currentDate.year == eventEndDate.year && currentDate.dayOfYear == eventEndDate.dayOfYear

    /**
     * Only the hour fields are compared, not the minutes. For example, 13:59 against an end of
     * 15:00 gives a difference of 2, which is within the threshold.
     */
    private fun isWithinEventEndTimeThreshold(currentDate: ZonedDateTime, eventEndDate: ZonedDateTime)
            = Math.abs(currentDate.hour - eventEndDate.hour) <= EVENT_END_TIME_THRESHOLD_HOURS

    companion object {
        private const val EVENT_END_TIME_THRESHOLD_HOURS = 2
    }
}
