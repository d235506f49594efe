/*
 * Schedules and cancels the recurring event data refresh through WorkManager. scheduleDataRefresh
 * builds a periodic request for RefreshEventDataWorker that repeats every two hours and only runs
 * with a network connection, then enqueues it as unique work. cancelDataRefresh cancels work by
 * that same unique name, so both methods depend on the shared constant.
 */
package com.ixroro.manager.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.ixroro.repositories.BaseWorkScheduler
import java.util.concurrent.TimeUnit

class WorkScheduler(context: Context) : BaseWorkScheduler {

    private val workManager = WorkManager.getInstance(context)

    override fun scheduleDataRefresh() {
        val periodicWorkRequest = PeriodicWorkRequest.Builder(
            RefreshEventDataWorker::class.java, 2, TimeUnit.HOURS)
            .setConstraints(buildWorkConstraints())
            .addTag(REFRESH_EVENT_DATA_TAG)
            .build()
        // KEEP leaves an already enqueued request with this name in place, so calling this again
        // does not restart the two hour cycle.
        workManager.enqueueUniquePeriodicWork(REFRESH_EVENT_DATA_TAG,
            ExistingPeriodicWorkPolicy.KEEP,
            periodicWorkRequest)
    }

    override fun cancelDataRefresh() {
        workManager.cancelUniqueWork(REFRESH_EVENT_DATA_TAG)
    }

    private fun buildWorkConstraints(): Constraints {
        return Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }

    companion object {
        /**
         * Serves as both the request's tag and its unique work name.
         */
        private const val REFRESH_EVENT_DATA_TAG = "RefreshEventData"
    }
}
