/*
 * Walks the directory from the home screen's tab to a role's people list, a search within it and
 * one person's details, against a local server. directoryRoles starts the app on the server,
 * switches to the Directory tab and waits for the role rows; open taps a row and builds the
 * activity the tap starts; rowTexts reads the texts of the rows currently laid out. Because only
 * laid-out children of a RecyclerView are read, the screen qualifier makes the window tall enough
 * for every row, and settle waits for the expected number of rows before any assertion.
 */
package com.ixroro.ui.directory

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.clickStarts
import com.ixroro.persistence.PrefManager
import com.ixroro.settle
import com.ixroro.start
import com.ixroro.startApp
import com.ixroro.texts
import com.ixroro.ui.home.HomeActivity
import com.ixroro.ui.navigation.NavItem
import com.ixroro.ui.user.detail.UserDetailActivity
import com.ixroro.ui.user.list.UserListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Job 15: from the app's start to the directory, a role's list, a search and a person's details. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp") // room for every row
class DirectoryJobTest {

    /**
     * A getter, so the context is fetched at each use rather than when the test object is built.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()

    @Test
    fun directoryListsRolesThenPeopleThenAPersonsDetails() {
        Backend().use { backend ->
            val roles = directoryRoles(backend)
            // Role order is fixed: list positions 0, 2 and 4, used below, open Speakers, Sponsors
            // and Attendees.
            assertEquals(listOf("Speakers", "Performers", "Sponsors", "Exhibitors", "Attendees"), rowTexts(roles, R.id.item_name))

            val list = open(roles.getChildAt(0).findViewById(R.id.container)) as UserListActivity
            val people = list.findViewById<RecyclerView>(R.id.list_user_type)
            // Waits for all four names, since the list fills after the screen opens.
            settle { rowTexts(people, R.id.text_name).size == 4 }
            assertEquals("Speakers", list.supportActionBar!!.title)
            // Compared sorted because the test does not depend on the order the list shows.
            assertEquals(listOf("James Okafor", "Lin Chen", "Maria Hopper", "Sofia Garcia").sorted(),
                rowTexts(people, R.id.text_name).sorted())

            // The query matches nobody's name; it finds one speaker through the company in the
            // details line, as the next assertion shows.
            list.findViewById<EditText>(R.id.search_input).setText("harbor")
            settle { rowTexts(people, R.id.text_name) == listOf("Maria Hopper") }
            assertEquals(listOf("CTO, Harbor Labs"), rowTexts(people, R.id.text_details))

            val detail = open(people.getChildAt(0).findViewById(R.id.user_container)) as UserDetailActivity
            val sessions = detail.findViewById<RecyclerView>(R.id.list_user_sessions)
            // The sessions list fills after the header, so the wait comes before all texts are
            // read.
            settle { (sessions.adapter?.itemCount ?: 0) > 0 }
            val texts = texts(detail.window.decorView)
            // The whole text list is the failure message, so a miss shows what the screen held.
            assertTrue(texts.toString(), texts.containsAll(listOf("Maria Hopper", "Builds compilers and teams.",
                "Opening keynote: Software for the next decade", "Building for the web in 2027",
                "Panel: Shipping mobile apps at scale")))
            assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.button_twitter).visibility)
            assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.button_web).visibility)
            // The profile has no LinkedIn link, so its button is hidden.
            assertEquals(View.GONE, detail.findViewById<View>(R.id.button_linkedin).visibility)
            detail.findViewById<View>(R.id.button_twitter).performClick()
            assertEquals("https://twitter.com/mhopper", shadowOf(app).nextStartedActivity.dataString)
            // A link that no app can open gets a toast instead of a crash.
            shadowOf(app).checkActivities(true)
            detail.findViewById<View>(R.id.button_web).performClick()
            assertEquals("Unable to open https://harborlabs.example.com", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun sponsorsGroupByLevel_anAttendeesDetailsListTheSessionsTheyAttend() {
        Backend().use { backend ->
            val roles = directoryRoles(backend)
            // Position 2 is Sponsors.
            val sponsors = (open(roles.getChildAt(2).findViewById(R.id.container)) as UserListActivity)
                .findViewById<RecyclerView>(R.id.list_user_type)
            // Four rows: two level headers and one sponsor under each.
            settle { sponsors.childCount == 4 }
            // Header rows carry text_date and sponsor rows only text_name, so the elvis picks
            // whichever the row has; the expected order puts each level's header above its
            // sponsor.
            assertEquals(listOf("Platinum", "CloudNine", "Silver", "Byte Bakery"),
                (0 until sponsors.childCount).map { i -> sponsors.getChildAt(i).let { row ->
                    (row.findViewById<TextView>(R.id.text_date) ?: row.findViewById(R.id.text_name)).text.toString() } })

            // Position 4 is Attendees, with one person.
            val attendees = (open(roles.getChildAt(4).findViewById(R.id.container)) as UserListActivity)
                .findViewById<RecyclerView>(R.id.list_user_type)
            settle { attendees.childCount == 1 }
            val grace = open(attendees.getChildAt(0).findViewById(R.id.user_container))
            settle { (grace.findViewById<RecyclerView>(R.id.list_user_sessions).adapter?.itemCount ?: 0) > 0 }
            val texts = texts(grace.window.decorView)
            assertTrue(texts.toString(), texts.containsAll(listOf("Grace Hopper", "Opening keynote: Software for the next decade",
                "Kotlin coroutines in practice", "Day two keynote: Measuring what matters")))
            // A session the attendee does not attend must not be listed.
            assertFalse(texts.toString(), texts.contains("Designing for small screens"))
        }
    }

    /** Starts the app, opens the Directory tab and waits for its role rows. */
    private fun directoryRoles(backend: Backend): RecyclerView {
        // Stored before startApp so the app loads from the local server.
        PrefManager(app).baseUrl = backend.url
        val home = startApp() as HomeActivity
        // Selecting the menu item switches the home screen to the Directory tab.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = NavItem.Directory.menuId
        // requireView throws if the fragment has no view yet.
        val directory = home.supportFragmentManager.fragments.first { it is DirectoryFragment }.requireView()
        val roles = directory.findViewById<RecyclerView>(R.id.list_directory_items)
        // All five roles must be laid out before positions are used.
        settle { rowTexts(roles, R.id.item_name).size == 5 }
        return roles
    }

    /**
     * Rows whose view of that id is missing or hidden add nothing through mapNotNull, so the
     * result can be shorter than childCount.
     */
    private fun rowTexts(list: RecyclerView, id: Int): List<String> =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.takeIf { v -> v.isShown }?.text?.toString() }

    /** Taps [view] and launches the activity the app starts in answer. */
    private fun open(view: View): Activity = start(clickStarts(view))
}
