/*
 * Wraps DataManager calls for event config and event data. Both import paths, initial and refresh,
 * schedule the next background refresh through the work scheduler only after their Completable
 * succeeds. Any error is logged and then replaced with one fixed user-facing message.
 */
package com.ixroro.repositories.data

import com.ixroro.models.config.EventConfig
import com.ixroro.repositories.BaseWorkScheduler
import com.ixroro.repositories.utils.transformErrorToMessage
import com.ixroro.utils.extensions.logError
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class FetchEventDataUseCase @Inject constructor(
    private val dataManager: DataManager,
    private val workScheduler: BaseWorkScheduler
) {

    fun needToRefreshData(): Boolean {
        return dataManager.shouldCacheBeRefreshed()
    }

    fun fetchEventConfig(url: String): Single<EventConfig> {
        return dataManager.fetchEventConfig(url)
    }

    /**
     * @param url url to event config file
     */
    fun fetchInitialEventData(url: String = ""): Completable {

        // scheduleDataRefresh sits in doOnComplete, so a failed import never schedules a refresh.
        // The original error reaches logError before transformErrorToMessage replaces it.
        return dataManager.startInitialDataImport(url)
            .doOnComplete {
                workScheduler.scheduleDataRefresh()
            }
            .logError()
            .transformErrorToMessage("Ran in to an issue trying to get event information. Please sign in and try again.")
    }

    fun refreshEventData(): Completable {
        // Uses the same chain as the initial import but takes no url.
        return dataManager.refreshEventData()
            .doOnComplete {
                workScheduler.scheduleDataRefresh()
            }
            .logError()
            .transformErrorToMessage("Ran in to an issue trying to get event information. Please sign in and try again.")
    }
}
