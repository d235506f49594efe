/*
 * Checks the event search and discovery screens against a local server, started from the intents
 * AppNavigator builds for the app after an event is deleted. Rows are found by walking the whole
 * view tree: all flattens it, and rows takes the first RecyclerView with the event list id and
 * returns its laid-out children. Each pick is checked by the next intent in the shadow's
 * started-activity queue, read with waitFor until the tap has started something.
 */
package com.ixroro.ui.event

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.backend
import com.ixroro.getAppType
import com.ixroro.manager.AppNavigator
import com.ixroro.persistence.PrefManager
import com.ixroro.start
import com.ixroro.texts
import com.ixroro.waitFor
import com.ixroro.ui.event.auth.EventAuthPasswallActivity
import com.ixroro.ui.event.discovery.EventDiscoveryActivity
import com.ixroro.ui.event.search.EventSearchActivity
import com.ixroro.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class EventSearchJobTest {

    /**
     * Application used for PrefManager, the intents and the shadow's started-activity queue.
     */
    private val app = ApplicationProvider.getApplicationContext<App>()

    /** Job 2: after an event is deleted the app opens the search; a typed name lists the event, picking it opens its schedule. */
    @Test
    fun searchByNameAndPickTheEvent() {
        Backend().use { backend ->
            PrefManager(app).baseUrl = backend.url
            // For this app's type, with the deletion flag true, the navigator chooses the search
            // screen, as the next assertion checks.
            val search = start(AppNavigator().toEventDiscoveryOrEventSearchIntent(app, getAppType(), true))
            assertTrue(search is EventSearchActivity)

            search.findViewById<EditText>(R.id.search_input).setText("summit")
            // Waits until the list shows at least one row.
            val row = waitFor { rows(search).firstOrNull() }
            // The row shows the event name, then its dates.
            assertEquals(listOf("Sample Summit 2027", "February 16-18, 2027"), texts(row))

            row.performClick()
            // nextStartedActivity takes the intent off the queue, so each check sees the start its
            // own tap caused.
            assertEquals(HomeActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }.component!!.className)
            assertTrue(search.isFinishing)
        }
    }

    /** Short input only shows the rules, an unknown name shows "not found", a protected event opens its passwall. */
    @Test
    fun searchHintsAndProtectedEvent() {
        backend { it.getJSONObject("privacy").put("passwall", true) }.use { backend ->
            PrefManager(app).baseUrl = backend.url
            val search = start(AppNavigator().toEventSearchIntent(app))
            val input = search.findViewById<EditText>(R.id.search_input)

            // Three characters only bring up the search rules.
            input.setText("sum")
            waitFor { search.findViewById<View>(R.id.text_header_search_rules).takeIf { it.isShown } }
            input.setText("nothing like it")
            waitFor { search.findViewById<View>(R.id.text_header_event_not_found).takeIf { it.isShown } }
            // Not found leaves the list empty.
            assertEquals(0, rows(search).size)

            input.setText("sample")
            // This event has a passwall, so the pick opens it instead of the schedule.
            waitFor { rows(search).firstOrNull() }!!.performClick()
            assertEquals(EventAuthPasswallActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }.component!!.className)
        }
    }

    /**
     * Job 3: discovery (launched as the app builds it after an event is deleted) warns, shows its
     * sections, picks the event into its schedule, and its search button opens the search.
     */
    @Test
    fun discoverySectionsAndPickTheEvent() {
        Backend().use { backend ->
            PrefManager(app).baseUrl = backend.url
            // The deletion flag makes discovery open with a warning dialog.
            val discovery = start(AppNavigator().toEventDiscoveryIntent(app, fromEventDeletion = true))
            val warning = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(app.getString(R.string.event_deleted_warning_message),
                warning.findViewById<TextView>(android.R.id.message)!!.text.toString())
            warning.dismiss()

            val sections = discovery.findViewById<ViewGroup>(R.id.list_discovery_events)
            // Two sections: upcoming with the one event, past with none.
            waitFor { sections.takeIf { it.childCount == 2 } }
            // Texts in tree order: each section's title and subtitle, with the upcoming event's
            // name and dates between the two sections.
            assertEquals(listOf("Upcoming events", "Events you can join", "Sample Summit 2027", "February 16-18, 2027",
                "Past events", "Catch up on what you missed"), texts(sections))

            // Checked before the pick, because the queue hands intents out in start order.
            discovery.findViewById<View>(R.id.button_search).performClick()
            assertEquals(EventSearchActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }.component!!.className)

            // The first row of the first section is the upcoming event.
            rows(sections.getChildAt(0)).first().performClick()
            assertEquals(HomeActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }.component!!.className)
            assertTrue(discovery.isFinishing)
        }
    }

    /**
     * Searches the activity's whole window.
     */
    private fun rows(activity: Activity): List<View> = rows(activity.window.decorView)

    /** The rows of the first event list under [root]. */
    private fun rows(root: View): List<View> {
        // first throws NoSuchElementException when no list with that id is under root; only
        // children currently laid out are returned.
        val list = all(root).filterIsInstance<RecyclerView>().first { it.id == R.id.list_events }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Pre-order: the view, then each child's subtree in turn; a group holding A, which holds X,
     * and then B gives [group, A, X, B].
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()
}
