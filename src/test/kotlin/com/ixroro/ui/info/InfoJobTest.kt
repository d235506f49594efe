/*
 * Starts the app against a local Backend, selects the Info tab in the bottom navigation and checks
 * the InfoFragment's rows: a banner instead of the event name, the welcome message, the venue map,
 * the sessions map and a custom web page. Each row is clicked through clickStarts, and the started
 * intent is either checked or used to build the target activity. A second test edits the backend's
 * config JSON to turn the custom page off and checks that the other rows still show.
 */
package com.ixroro.ui.info

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.backend
import com.ixroro.clickStarts
import com.ixroro.persistence.PrefManager
import com.ixroro.settle
import com.ixroro.startApp
import com.ixroro.ui.home.HomeActivity
import com.ixroro.ui.map.GoogleMapActivity
import com.ixroro.ui.map.VenueMapActivity
import com.ixroro.ui.navigation.NavItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 14: from the app's start to the Info tab, its rows and the screens they open. */
@RunWith(AppTestRunner::class)
class InfoJobTest {

    /**
     * A getter, so every use fetches the application context again.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()

    @Test
    fun infoTabShowsEventInfoAndOpensItsPages() {
        Backend().use { backend ->
            PrefManager(app).baseUrl = backend.url
            val home = startApp() as HomeActivity
            home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = NavItem.Info.menuId
            // Takes the first attached InfoFragment; requireView throws if its view does not exist
            // yet.
            val info = home.supportFragmentManager.fragments.first { it is InfoFragment }.requireView()
            // Waits until the custom row shows before any row is read.
            settle { info.findViewById<View>(R.id.custom_item).visibility == View.VISIBLE }

            assertEquals(View.GONE, info.findViewById<View>(R.id.text_event_name).visibility) // banner image instead
            assertEquals("Welcome to Sample Summit 2027! Badges are at the front desk from 8:00.",
                info.findViewById<TextView>(R.id.text_message).text.toString())

            val venue = opened(info, R.id.venue_item)
            assertEquals(VenueMapActivity::class.java.name, venue.component!!.className)
            // The venue intent carries the map image address under extra:url, built from the
            // backend's url.
            assertEquals("${backend.url}/static/venue-map.png", venue.getStringExtra("extra:url"))
            assertEquals(GoogleMapActivity::class.java.name, opened(info, R.id.session_map_item).component!!.className)

            assertEquals("Practical information", info.findViewById<View>(R.id.custom_item)
                .findViewById<TextView>(R.id.option_text).text.toString())
            // Builds the custom page activity from the row's intent, then checks its toolbar title
            // and that the HTML loaded into its web view contains a heading from the page.
            val page = Robolectric.buildActivity(CustomPageActivity::class.java, opened(info, R.id.custom_item)).setup().get()
            assertEquals("Practical information", page.findViewById<Toolbar>(R.id.toolbar).title)
            assertTrue(shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("Getting there"))
        }
    }

    @Test
    fun withoutACustomPageTheOtherRowsStillShow() {
        // backend edits the config JSON before serving it; custom_page_enabled set to false should
        // hide only the custom row.
        backend { it.getJSONObject("config").put("custom_page_enabled", false) }.use { backend ->
            PrefManager(app).baseUrl = backend.url
            val home = startApp() as HomeActivity
            home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = NavItem.Info.menuId
            val info = home.supportFragmentManager.fragments.first { it is InfoFragment }.requireView()
            // Waits on the venue row instead, because the custom row stays gone and cannot serve
            // as the signal.
            settle { info.findViewById<View>(R.id.venue_item).visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, info.findViewById<View>(R.id.venue_item).visibility)
            assertEquals(View.VISIBLE, info.findViewById<View>(R.id.text_message).visibility)
            assertEquals(View.GONE, info.findViewById<View>(R.id.custom_item).visibility)
        }
    }

    /**
     * Clicks the row found under root and returns the intent that the click started.
     */
    private fun opened(root: View, rowId: Int): Intent = clickStarts(root.findViewById(rowId))
}
