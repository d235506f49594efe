/*
 * Lets WorkManager build RefreshEventDataWorker with the graph's DataManager, matching on the
 * fully qualified class name that is stored with each work request.
 */
package com.ixroro.manager.work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.ixroro.repositories.data.DataManager
import javax.inject.Inject
import javax.inject.Provider

/**
 * DataManager is fetched only when a worker is built, not while App is injected. Other class names
 * return null, so WorkManager falls back to its default factory.
 */
class WorkFactory @Inject constructor(
    private val dataManager: Provider<DataManager>
) : WorkerFactory() {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? =
        when (workerClassName) {
            // Renaming or moving the worker changes this string, so work already enqueued under
            // the old name is passed on to the default factory.
            RefreshEventDataWorker::class.java.name ->
                RefreshEventDataWorker(appContext, workerParameters, dataManager.get())
            else -> null
        }
}
