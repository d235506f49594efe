/*
 * Drives the schedule's filter screen end to end against a local Backend. It opens FilterActivity
 * from the schedule's filter button, sets a date and a venue through the list's spinners, flips
 * toggle rows and applies, then checks the schedule list. It then reopens the screen to check the
 * saved choices, and resets. Rows are found in two ways: toggleRows walks the view tree, and
 * dropdown reads the adapter's currentList. choose only sees rows that are laid out as children,
 * which the tall h2000dp screen keeps in view.
 */
package com.ixroro.ui.filter

import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.switchmaterial.SwitchMaterial
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.clickStarts
import com.ixroro.models.filter.FilterData
import com.ixroro.persistence.PrefManager
import com.ixroro.waitFor
import com.ixroro.ui.schedule.sessionIds
import com.ixroro.ui.schedule.startToSchedule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(qualifiers = "h2000dp")
class FilterJobTest {

    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * From the schedule's filter icon: a date, a venue, types/subtypes and custom filters narrow the
     * schedule, the screen shows the saved choices when opened again, and reset brings every session back.
     */
    @Test
    fun filtersNarrowTheScheduleAndResetRestoresIt() {
        // use closes the Backend when the block ends, pass or fail; baseUrl points the app at it
        // before the schedule starts.
        Backend().use { backend ->
            PrefManager(app).baseUrl = backend.url
            val schedule = startToSchedule(app).requireView()
            // Waits until page 0 holds 13 ids, the unfiltered count that reset must bring back.
            waitFor("all sessions") { sessionIds(schedule, 0).size == 13 }

            var filters = openFilters(schedule)
            choose(filters, "Date", "2027-02-17")
            choose(filters, "Venue", "Room B")
            // Rows start switched on, so each click here turns one off; the reopened screen later
            // shows Technical off while the untouched Workshop stays on.
            listOf("Talk", "Technical", "Developers", "Web").forEach { toggle(filters, it).findViewById<View>(R.id.toggle_container).performClick() }
            shadowOf(filters).clickMenuItem(R.id.menu_apply)
            // Apply finishes the activity, and the combined date, venue and toggle choices leave
            // only s8 in the list.
            waitFor("filters applied") { filters.isFinishing && sessionIds(schedule, 0) == listOf("s8") }

            // A fresh FilterActivity is built here, so what it shows must come from the saved
            // filter and not from the first instance.
            filters = openFilters(schedule)
            val date = dropdown(filters, "Date")
            assertEquals("2027-02-17", date.options[date.selectedOptionIndex].id)
            assertEquals(false, toggle(filters, "Technical").findViewById<SwitchMaterial>(R.id.toggle).isChecked)
            assertEquals(true, toggle(filters, "Workshop").findViewById<SwitchMaterial>(R.id.toggle).isChecked)

            // Reset also finishes the screen and brings all 13 sessions back.
            shadowOf(filters).clickMenuItem(R.id.menu_reset)
            waitFor("filters reset") { filters.isFinishing && sessionIds(schedule, 0).size == 13 }
        }
    }

    /**
     * Checks that the click started FilterActivity, builds it from that same intent, and waits
     * until at least one toggle row is in its view tree before returning.
     */
    private fun openFilters(schedule: View): FilterActivity {
        Thread.sleep(300) // the button takes one click per 250 ms
        val intent = clickStarts(schedule.findViewById(R.id.button_filter))
        assertEquals(FilterActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
        waitFor("filter rows") { toggleRows(activity.window.decorView).isNotEmpty() }
        return activity
    }

    /**
     * Reads the dropdown from adapter data rather than views, so it works whether or not the row
     * is on screen; first throws if no dropdown has that label.
     */
    private fun dropdown(activity: FilterActivity, label: String): FilterData.FilterDropdownData =
        (activity.findViewById<RecyclerView>(R.id.list_filters).adapter as FilterAdapter).currentList
            .filterIsInstance<FilterData.FilterDropdownData>().first { it.label == label }

    /** Picks the option [id] in the spinner labelled [label]. */
    private fun choose(activity: FilterActivity, label: String, id: String) {
        // Only laid-out rows are children, so the labelled spinner row must be on screen; the
        // index comes from adapter data, and indexOfFirst gives -1 if the id is absent.
        val list = activity.findViewById<RecyclerView>(R.id.list_filters)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_label)?.text == label }
            .findViewById<Spinner>(R.id.spinner_filter)
            .setSelection(dropdown(activity, label).options.indexOfFirst { it.id == id })
    }

    /**
     * Matches on the row's bound data name; first throws if no row has it.
     */
    private fun toggle(activity: FilterActivity, name: String): FilterToggleGroupRow =
        toggleRows(activity.window.decorView).first { it.data?.name == name }

    /**
     * Depth-first walk that collects every FilterToggleGroupRow in layout order and does not
     * search inside a row it has found.
     */
    private fun toggleRows(view: View): List<FilterToggleGroupRow> = when (view) {
        is FilterToggleGroupRow -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { toggleRows(view.getChildAt(it)) }
        else -> emptyList()
    }
}
