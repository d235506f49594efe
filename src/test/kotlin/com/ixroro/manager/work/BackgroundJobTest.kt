/*
 * Checks background scheduling end to end: after a real app start against the stub backend it
 * reads WorkManager's record of the unique periodic refresh, pulls the queued topic subscription
 * out of FirebaseMessaging's private fields by reflection, and then runs one refresh worker by
 * hand. The worker pass relies on the start having run first, since the start configures
 * WorkManager and the stored base URL.
 */
package com.ixroro.manager.work

import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.persistence.PrefManager
import com.ixroro.settle
import com.ixroro.startApp
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * AppTestRunner gives each test a fresh WorkManager, so the unique work read below belongs to this
 * test's start.
 */
@RunWith(AppTestRunner::class)
class BackgroundJobTest {

    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * Job 20: the start enqueues the two-hourly refresh and subscribes to the event's push topic;
     * WorkManager, as App.onCreate configured it, builds the worker through WorkFactory and runs it.
     */
    @Test
    fun startSchedulesRefreshAndSubscribesTopic_workManagerRunsTheRefresh() {
        Backend().use { backend ->
            // The event id is the host's first label: "127" here (FCM topic names refuse the ':' of
            // "localhost:port").
            PrefManager(app).baseUrl = backend.url.replace("localhost", "127.0.0.1")
            // A short quiet window and settle keep the start brief; only its scheduling side
            // effects are checked, not the final screen.
            startApp(quietMillis = 1_500, settleMillis = 300)
            val workManager = WorkManager.getInstance(app)
            // single fails the test unless exactly one work item is registered under that unique
            // name.
            val periodic = workManager.getWorkInfosForUniqueWork("RefreshEventData").get().single()
            // Two hours is 7,200,000 ms.
            assertEquals(TimeUnit.HOURS.toMillis(2), periodic.periodicityInfo!!.repeatIntervalMillis)
            assertEquals(NetworkType.CONNECTED, periodic.constraints.requiredNetworkType)
            // FirebaseMessaging queues the subscription in its topics store (Play services, which would
            // send it, are missing here). The store is read through the instance the app used, as it
            // outlives a test in the sandbox.
            val subscriber = (FirebaseMessaging.getInstance().field("topicsSubscriberTask") as Task<*>).result!!
            // Depends on the private field names topicsSubscriberTask, store and
            // sharedPreferences; field throws if any is absent.
            val topics = subscriber.field("store").field("sharedPreferences") as SharedPreferences
            // Checks that the queued operations text holds the entry for the topic ending in the
            // event id 127.
            assertTrue(topics.getString("topic_operation_queue", "")!!.contains("S!event_announcement_127"))

            // Resetting it to 0 lets the final greater-than-zero check prove that the worker wrote
            // it.
            PrefManager(app).lastUpdateTime = 0L
            // A one-time request for the same worker class runs now instead of waiting two hours
            // for the periodic one.
            val request = OneTimeWorkRequest.Builder(RefreshEventDataWorker::class.java).build()
            workManager.enqueue(request)
            var info: WorkInfo = workManager.getWorkInfoById(request.id).get()
            val end = System.currentTimeMillis() + 20_000
            // Polls after every 200 ms of settling for up to 20 s; if the work is still
            // unfinished, the state assertion below fails.
            while (!info.state.isFinished && System.currentTimeMillis() < end) {
                settle(200)
                info = workManager.getWorkInfoById(request.id).get()
            }
            assertEquals(WorkInfo.State.SUCCEEDED, info.state)
            assertTrue(PrefManager(app).lastUpdateTime > 0L)
        }
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones, and the !!
     * fails on a null value.
     */
    private fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)!!
}
