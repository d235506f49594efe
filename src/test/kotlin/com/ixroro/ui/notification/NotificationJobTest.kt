/*
 * Feeds a push message straight into MessagingService and follows the posted notification back
 * into the app. The notification's content intent is started as ResultActivity. The activity that
 * ResultActivity starts next is handed to the running HomeActivity through newIntent. HomeActivity
 * must then show the NotificationFragment with three announcements, newest first, and
 * PrefManager's unread flag must be cleared.
 */
package com.ixroro.ui.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.persistence.PrefManager
import com.ixroro.services.MessagingService
import com.ixroro.settle
import com.ixroro.startAppController
import com.ixroro.ui.home.HomeActivity
import com.ixroro.ui.info.ResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Job 16: a push message posts a notification that opens the app's announcements, newest first. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp") // room for every row
class NotificationJobTest {

    private val app get() = ApplicationProvider.getApplicationContext<App>()

    @Test
    fun pushMessageOpensTheAnnouncementsList() {
        Backend().use { backend ->
            PrefManager(app).baseUrl = backend.url
            // startAppController's result is cast to the HomeActivity controller, hence the
            // suppression; the class check below confirms the app ended on HomeActivity.
            @Suppress("UNCHECKED_CAST")
            val home = startAppController() as ActivityController<HomeActivity>
            assertEquals(HomeActivity::class.java, home.get().javaClass)

            // A data message as FCM hands it to the service: its data keys beside the google.* ones.
            val message = RemoteMessage(Bundle().apply {
                putString("from", "/topics/event_announcement_localhost")
                putString("google.message_id", "0:1796000000000000%abc")
                putString("google.sent_time", "1796000000000")
                putString("title", "Room change")
                putString("text", "Data pipelines you can trust stays in Room A.")
            })
            // Creates the service through Robolectric and calls onMessageReceived directly with
            // the bundle-backed message.
            Robolectric.setupService(MessagingService::class.java).onMessageReceived(message)

            // single fails unless exactly one notification was posted.
            val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
            assertEquals("Room change", posted.extras.getString(NotificationCompat.EXTRA_TITLE))
            // savedIntent is the intent inside the notification's PendingIntent, the one a tap
            // would send.
            val tapped = shadowOf(posted.contentIntent).savedIntent
            Robolectric.buildActivity(ResultActivity::class.java, tapped).setup()
            // ResultActivity starts another activity when it is set up; that intent goes to the
            // existing HomeActivity as a new intent instead of building a second one.
            home.newIntent(shadowOf(app).nextStartedActivity)

            val fragment = home.get().supportFragmentManager.fragments.single { it is NotificationFragment && !it.isHidden }
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.notification_list)
            // Three rows: the pushed message plus two already on the backend; the tall screen
            // keeps them all laid out as children.
            settle { list.childCount == 3 }
            assertEquals(listOf("Room change", "Badge pickup", "Schedule published"),
                (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() })
            // hasNotification must read false once the list has been shown.
            assertFalse(PrefManager(app).hasNotification)
        }
    }
}
