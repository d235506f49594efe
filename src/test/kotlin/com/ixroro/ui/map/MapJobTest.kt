/*
 * Follows the Info tab's map rows against a local Backend. The venue row opens an image shown in a
 * web view. The sessions row opens GoogleMapActivity, whose view model is read directly for its
 * markers. An address intent from AppNavigator opens a single-place map, and assertMapPending
 * checks that each map screen waits with its progress shown and its map hidden.
 */
package com.ixroro.ui.map

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.clickStarts
import com.ixroro.manager.AppNavigator
import com.ixroro.models.map.MapType
import com.ixroro.persistence.PrefManager
import com.ixroro.start
import com.ixroro.startApp
import com.ixroro.ui.home.HomeActivity
import com.ixroro.ui.navigation.NavItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class MapJobTest {
    private val app: App get() = ApplicationProvider.getApplicationContext()

    @Test
    fun venueImageSessionsMapAndAddressMap() {
        Backend().use { backend ->
            PrefManager(app).baseUrl = backend.url
            // Launches the app, then starts HomeActivity straight on the Info tab through
            // TAB_EXTRA.
            startApp(quietMillis = 0, settleMillis = 1500)
            val info = start(Intent(app, HomeActivity::class.java).putExtra(HomeActivity.TAB_EXTRA, NavItem.Info.index), 1500)

            // The venue map image: the config's file map, shown in the web view.
            val venue = start(clickStarts(info.findViewById(R.id.venue_item)), 1500)
            val web = venue.findViewById<WebView>(R.id.web_view)
            // For this image the venue screen shows the web view and hides photo_view.
            assertEquals(listOf(View.VISIBLE, View.GONE), listOf(web.visibility, venue.findViewById<View>(R.id.photo_view).visibility))
            assertEquals("${backend.url}/static/venue-map.png", shadowOf(web).lastLoadedUrl)

            // The sessions map loads one marker per located session, each tied to its session.
            val sessionsMap = start(clickStarts(info.findViewById(R.id.session_map_item)), 1500) as GoogleMapActivity
            // Asking a ViewModelProvider with the activity's own factory returns the instance the
            // activity uses; blockingFirst waits for the first map data emitted.
            val data = ViewModelProvider(sessionsMap, sessionsMap.viewModelFactory)[GoogleMapViewModel::class.java]
                .observeMapData().blockingFirst()
            assertEquals(MapType.SESSIONS, data.mapType)
            assertEquals(13, data.geoMap.mapFeatures.size)
            val s8 = data.geoMap.mapFeatures.single { it.sessionId == "s8" }
            assertEquals("One-on-one design review", data.sessionsMap.getValue("s8").name)
            // The marker's latitude equals its session's latitude converted to Double, within
            // 1e-9.
            assertEquals(data.sessionsMap.getValue("s8").latitude.toDouble(), s8.coordinates.latitude, 1e-9)
            // Without Play services the map never becomes ready: the progress stays and the map stays hidden.
            assertMapPending(sessionsMap)

            // A map intent for one named place, with its address and coordinates, ends in the same
            // pending state.
            assertMapPending(start(AppNavigator().toMapIntent(app, "Room B", "415 Summer St, Boston, MA", 42.3465, -71.0459), 1500))
        }
    }

    /**
     * Passes only if progress is visible, the map view is gone and the activity is not finishing.
     */
    private fun assertMapPending(activity: Activity) {
        assertEquals(listOf(View.VISIBLE, View.GONE),
            listOf(activity.findViewById<View>(R.id.progress).visibility, activity.findViewById<View>(R.id.mapview).visibility))
        assertFalse(activity.isFinishing)
    }
}
