package com.ixroro.ui.map

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.manager.AppNavigator
import com.ixroro.models.map.MapType
import com.ixroro.persistence.PrefManager
import com.ixroro.ui.home.HomeActivity
import com.ixroro.ui.navigation.NavItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class MapJobTest {
    private val app: App get() = ApplicationProvider.getApplicationContext()

    @Test
    fun venueImageSessionsMapAndAddressMap() {
        Backend().use { backend ->
            start(backend)
            val info = launch(Intent(app, HomeActivity::class.java).putExtra(HomeActivity.TAB_EXTRA, NavItem.Info.index))

            // The venue map image: the config's file map, shown in the web view.
            val venue = launch(clickStarts(info, R.id.venue_item))
            val web = venue.findViewById<WebView>(R.id.web_view)
            assertEquals(listOf(View.VISIBLE, View.GONE), listOf(web.visibility, venue.findViewById<View>(R.id.photo_view).visibility))
            assertEquals("${backend.url}/static/venue-map.png", shadowOf(web).lastLoadedUrl)

            // The sessions map loads one marker per located session, each tied to its session.
            val sessionsMap = launch(clickStarts(info, R.id.session_map_item)) as GoogleMapActivity
            val data = ViewModelProvider(sessionsMap, sessionsMap.viewModelFactory)[GoogleMapViewModel::class.java]
                .observeMapData().blockingFirst()
            assertEquals(MapType.SESSIONS, data.mapType)
            assertEquals(13, data.geoMap.mapFeatures.size)
            val s8 = data.geoMap.mapFeatures.single { it.sessionId == "s8" }
            assertEquals("One-on-one design review", data.sessionsMap.getValue("s8").name)
            assertEquals(data.sessionsMap.getValue("s8").latitude.toDouble(), s8.coordinates.latitude, 1e-9)
            // Without Play services the map never becomes ready: the progress stays and the map stays hidden.
            assertMapPending(sessionsMap)

            assertMapPending(launch(AppNavigator().toMapIntent(app, "Room B", "415 Summer St, Boston, MA", 42.3465, -71.0459)))
        }
    }

    private fun assertMapPending(activity: Activity) {
        assertEquals(listOf(View.VISIBLE, View.GONE),
            listOf(activity.findViewById<View>(R.id.progress).visibility, activity.findViewById<View>(R.id.mapview).visibility))
        assertFalse(activity.isFinishing)
    }

    private fun clickStarts(activity: Activity, id: Int): Intent {
        activity.findViewById<View>(id).performClick()
        settle(300)
        return shadowOf(app).nextStartedActivity
    }

    private fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun launch(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /** The app's start: the launcher and each activity it starts, until none follows. */
    private fun start(backend: Backend) {
        PrefManager(app).baseUrl = backend.url
        var next: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (next != null) {
            launch(next)
            next = shadowOf(app).nextStartedActivity
        }
    }
}
