/*
 * Deletes all stored event data through DataManager and cancels the scheduled data refresh once
 * every deletion completes. Errors pass through logError before reaching the subscriber.
 */
package com.ixroro.repositories.data

import com.ixroro.repositories.BaseWorkScheduler
import com.ixroro.utils.extensions.logError

import io.reactivex.Completable

import javax.inject.Inject

class DeleteEventDataUseCase @Inject constructor(private val dataManager: DataManager,
                                                 private val workScheduler: BaseWorkScheduler) {
    fun deleteEventData(): Completable {
        return dataManager
            .deleteData()
            .doOnComplete { workScheduler.cancelDataRefresh() }
            .logError()
    }
}
