/*
 * Drives the schedule from the launcher. Signed in, it reads the all-sessions and My Sched pages,
 * refreshes by a simulated pull after a session is added through the backend's HTTP API, and
 * filters by search text. A second test moves the event so it ends now, then checks the conversion
 * ad, the stored review version and jump to now. The helpers at the bottom start the app and
 * return the ScheduleFragment, and read session ids from a ViewPager2 page's list adapter; the
 * filter test uses them too.
 */
package com.ixroro.ui.schedule

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.BuildConfig
import com.ixroro.R
import com.ixroro.backend
import com.ixroro.persistence.PrefManager
import com.ixroro.persistence.signIn
import com.ixroro.start
import com.ixroro.ui.home.HomeActivity
import com.ixroro.waitFor
import java.net.URL
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class ScheduleJobTest {

    private val app = ApplicationProvider.getApplicationContext<App>()

    /** From the start, signed in: all sessions, My Sched, pull to refresh, search by name. */
    @Test
    fun scheduleAndMySched_pullToRefresh_searchByName() {
        Backend().use { backend ->
            PrefManager(app).baseUrl = backend.url
            // Signs in before launch so the schedule opens with this account's My Sched.
            app.signIn("grace@example.com", "secret2")
            val view = startToSchedule(app).requireView()

            waitFor("all sessions") { sessionIds(view, 0).size == 13 }
            // Tab 1 is My Sched, which sessionIds reads as pager page 1.
            view.findViewById<TabLayout>(R.id.tabs_schedule_list).getTabAt(1)!!.select()
            waitFor("My Sched") { sessionIds(view, 1) == listOf("s1", "s3", "s6") }

            // Another device adds a session to the same account; pulling the list down brings it.
            val token = JSONObject(URL("${backend.url}/api/auth/token/get?email=grace@example.com&password=secret2").readText())
                .getJSONObject("result").getString("token")
            URL("${backend.url}/api/schedule/add?sessionId=s2&user_token=$token").readText()
            pullDown(view.findViewById(R.id.swipe_refresh_schedule))
            waitFor("refreshed My Sched") { sessionIds(view, 1) == listOf("s1", "s2", "s3", "s6") }

            view.findViewById<TabLayout>(R.id.tabs_schedule_list).getTabAt(0)!!.select()
            // Search ignores case: KOTLIN finds only s3.
            view.findViewById<EditText>(R.id.search_input).setText("KOTLIN")
            waitFor("search") { sessionIds(view, 0) == listOf("s3") }
        }
    }

    /** On the event's last day (sessions running on): review prompt, conversion ad, jump to now. */
    @Test
    fun lastDay_reviewPromptConversionAd_jumpToNow() {
        // Sets the remote config default so the conversion ad flag is on without a fetch.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("show_conversion_ads" to true))
        // endNow rewrites the event JSON before the backend serves it.
        backend { endNow(it) }.use { backend ->
            PrefManager(app).baseUrl = backend.url
            val schedule = startToSchedule(app)

            waitFor("conversion ad") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.image_conversion_ad) != null }
            ShadowDialog.getLatestDialog().dismiss()
            // The review prompt stored the app's version code as the last reviewed version.
            assertEquals(BuildConfig.VERSION_CODE.toLong(), PrefManager(app).lastAppReviewVersion)

            val view = schedule.requireView()
            waitFor("all sessions") { sessionIds(view, 0).size == 13 }
            view.findViewById<View>(R.id.button_jump_to_now).performClick()
            // After the jump the first visible item lies past position 0.
            waitFor("jump to now") {
                (sessionList(view, 0).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0
            }
        }
    }

    /**
     * Pulls the list down. The spinner calls its listener when its view animation ends, and the host
     * draws no frames to run view animations, so the listener is then called as the spinner would.
     */
    private fun pullDown(layout: SwipeRefreshLayout) {
        // Every event shares one down time; each move 10 ms apart adds 100 px, so the finger is
        // dragged 1000 px, from y 10 to 1010.
        val time = SystemClock.uptimeMillis()
        val x = layout.width / 2f
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10f, 0))
        (1..10).forEach { layout.dispatchTouchEvent(MotionEvent.obtain(time, time + it * 10, MotionEvent.ACTION_MOVE, x, 10f + it * 100f, 0)) }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, 1010f, 0))
        // The layout must already show refreshing when the finger lifts.
        assertTrue("spinner shown", layout.isRefreshing)
        // Reads the private mListener field by reflection, so this depends on that field name.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Moves the sample [event] to end now (event time), its sessions so that today is their second day. */
    private fun endNow(event: JSONObject) {
        // Times are written back to minute precision, without seconds.
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
        // Now in the event's own zone, tz_offset hours from UTC, cut to whole minutes.
        val now = LocalDateTime.now(ZoneOffset.ofHours(event.getInt("tz_offset"))).truncatedTo(ChronoUnit.MINUTES)
        // If today is three days after the date in the code, days is 3 and every shifted time
        // moves three days later; it is negative for an earlier day.
        val days = ChronoUnit.DAYS.between(LocalDate.parse("2027-02-17"), now.toLocalDate())
        // Parses with the default ISO parser and adds whole days, keeping the time of day.
        fun shift(o: JSONObject, key: String) = o.put(key, LocalDateTime.parse(o.getString(key)).plusDays(days).format(format))
        shift(event, "start")
        // The event's end is set to now itself, not shifted.
        event.put("end", now.format(format))
        val sessions = event.getJSONArray("sessions")
        (0 until sessions.length()).forEach { shift(sessions.getJSONObject(it), "start"); shift(sessions.getJSONObject(it), "end") }
    }
}

/** Starts the app from its launcher and follows it to the schedule. */
internal fun startToSchedule(app: App): ScheduleFragment {
    // The launcher activity goes on to start HomeActivity; Robolectric records that start instead
    // of running it, so the test catches the intent and starts it.
    start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    var home: Intent? = null
    // also keeps each started intent in home before its class is compared, so home ends as the
    // HomeActivity intent.
    waitFor("home") { shadowOf(app).nextStartedActivity?.also { home = it }?.component?.className == HomeActivity::class.java.name }
    val activity = start(home!!) as HomeActivity
    // single throws unless exactly one ScheduleFragment is attached.
    return activity.supportFragmentManager.fragments.filterIsInstance<ScheduleFragment>().single()
}

/**
 * The first child of ViewPager2 is its inner RecyclerView; the !! throws while the page's holder
 * is not yet bound.
 */
internal fun sessionList(view: View, page: Int): RecyclerView {
    val pages = view.findViewById<ViewPager2>(R.id.pager_schedule_list).getChildAt(0) as RecyclerView
    return pages.findViewHolderForAdapterPosition(page)!!.itemView.findViewById(R.id.list_sessions)
}

/** The session ids the page's list holds, in order. */
internal fun sessionIds(view: View, page: Int): List<String> =
    runCatching { (sessionList(view, page).adapter as ScheduleItemAdapter).currentList }.getOrDefault(emptyList())
        .filterIsInstance<ScheduleItemData.ScheduleData>().map { it.session.id }
