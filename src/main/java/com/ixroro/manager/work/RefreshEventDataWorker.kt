/*
 * Runs one background refresh of event data as an RxJava worker: the injected data manager
 * performs the refresh, and its completion is turned into a successful work result.
 */
package com.ixroro.manager.work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.ixroro.repositories.data.DataManager
import io.reactivex.Single

class RefreshEventDataWorker(context: Context,
                             workerParameters: WorkerParameters,
                             private val dataManager: DataManager) : RxWorker(context, workerParameters) {

    override fun createWork(): Single<ListenableWorker.Result> {
        // The lambda supplies the value only when the refresh completes; an error from the refresh
        // is not caught here and passes through the returned Single.
        return dataManager.refreshEventData()
            .toSingle { Result.success() }
    }
}
