/*
 * Checks that HomeActivity shows the fragment for the tab given in its start intent's TAB_EXTRA,
 * and that a running instance switches tab when a new intent arrives. For each NavItem it builds
 * the activity and drains the main looper so fragment transactions run. It then compares the
 * visible fragments in home_container with the expected map. Finally it sends the next item's
 * intent, wrapping from the last item to the first.
 */
package com.ixroro.ui.home

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.ixroro.App
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.persistence.PrefManager
import com.ixroro.ui.account.MyAccountFragment
import com.ixroro.ui.directory.DirectoryFragment
import com.ixroro.ui.info.InfoFragment
import com.ixroro.ui.navigation.NavItem
import com.ixroro.ui.notification.NotificationFragment
import com.ixroro.ui.schedule.ScheduleFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.ixroro.AppTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class HomeActivityTest {

    /**
     * One fragment class per NavItem; getValue throws for an item missing here, so a new NavItem
     * fails the test until it is added.
     */
    private val expected = mapOf(
        NavItem.Schedule to ScheduleFragment::class.java,
        NavItem.Directory to DirectoryFragment::class.java,
        NavItem.Info to InfoFragment::class.java,
        NavItem.Notification to NotificationFragment::class.java,
        NavItem.MyAccount to MyAccountFragment::class.java
    )

    @Test
    fun tabToShowShowsItsFragment() {
        Backend().use { backend ->
            val app = ApplicationProvider.getApplicationContext<App>()
            PrefManager(app).baseUrl = backend.url
            NavItem.values().forEach { item ->
                val controller = Robolectric.buildActivity(HomeActivity::class.java, tabIntent(app, item)).setup()
                // Runs pending main-looper work so the fragment transaction has committed before
                // the fragments are read.
                shadowOf(Looper.getMainLooper()).idle()
                // The item name is the failure message; exactly one visible fragment is expected,
                // so earlier tabs may stay attached only while hidden.
                assertEquals(item.name, listOf(expected.getValue(item)), shownTabs(controller.get()))

                // A running instance gets the next tab through onNewIntent.
                val next = NavItem.fromIndex((item.index + 1) % NavItem.values().size)
                controller.newIntent(tabIntent(app, next))
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals("${item.name} -> ${next.name}", listOf(expected.getValue(next)), shownTabs(controller.get()))
            }
        }
    }

    private fun tabIntent(app: App, item: NavItem) =
        Intent(app, HomeActivity::class.java).putExtra(HomeActivity.TAB_EXTRA, item.index)

    /**
     * Keeps only fragments in home_container that are not hidden, so tabs kept alive in the
     * background do not count.
     */
    private fun shownTabs(activity: HomeActivity): List<Class<out Fragment>> =
        activity.supportFragmentManager.fragments
            .filter { it.id == R.id.home_container && !it.isHidden }
            .map { it.javaClass }
}
