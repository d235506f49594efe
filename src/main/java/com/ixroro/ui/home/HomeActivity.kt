/*
 * Keeps one fragment per home tab in a single container. On first creation it reads TAB_EXTRA and
 * shows that tab itself, then installs the listener that routes every later selection to showTab;
 * a new intent changes the selection through that same listener. Each tab's fragment is created on
 * first use and afterwards only hidden or shown, so it keeps its state.
 */
package com.ixroro.ui.home

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.ui.account.MyAccountFragment
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.ui.directory.DirectoryFragment
import com.ixroro.ui.info.InfoFragment
import com.ixroro.ui.navigation.NavItem
import com.ixroro.ui.notification.NotificationFragment
import com.ixroro.ui.schedule.ScheduleFragment
import com.ixroro.ui.schedule.ScheduleTab
import com.ixroro.utils.extensions.findFragment

/**
 * The event's main screen: one fragment per [NavItem], shown or hidden by the bottom navigation.
 * The "TabToShow" extra picks the tab, also on a running instance.
 */
class HomeActivity : BaseDaggerActivity() {

    companion object {
        const val TAB_EXTRA = "TabToShow"
    }

    override val analyticsScreen: Screens = Screens.Home

    // Each hosted fragment logs its own screen.
    override fun shouldLogScreen() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity)

        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // After a restore, the fragment manager brings back the fragments with their hidden state
        // and the bottom bar restores its selection, so nothing here is redone.
        if (savedInstanceState == null) {
            // fromIndex falls back to Schedule: an extra of 3 opens Notification, while a missing
            // extra or 9 opens Schedule.
            val selected = NavItem.fromIndex(intent.getIntExtra(TAB_EXTRA, NavItem.Schedule.index))
            // The listener is not installed yet, so showTab runs once, explicitly, below.
            bottomNavigation.selectedItemId = selected.menuId
            showTab(selected)
        }
        bottomNavigation.setOnItemSelectedListener {
            showTab(NavItem.fromMenuId(it.itemId))
            true
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val item = NavItem.fromIndex(intent.getIntExtra(TAB_EXTRA, NavItem.Schedule.index))
        // The listener set in onCreate reacts to this selection and calls showTab.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item.menuId
        // An existing notification fragment is not recreated, so it is told to reload; if it was
        // never added, nothing happens.
        if (item == NavItem.Notification) findFragment<NotificationFragment>()?.refreshNotifications()
    }

    /**
     * Shows the fragment of [item], adding it the first time its tab is opened (as a tab's screen
     * starts its work when created), and hides the others.
     */
    private fun showTab(item: NavItem) {
        val transaction = supportFragmentManager.beginTransaction()
        NavItem.values().forEach {
            val added = addedFragment(it)
            when {
                // Tabs other than the chosen one are hidden, never removed; a tab never opened has
                // no fragment and is skipped.
                it != item -> added?.let { fragment -> transaction.hide(fragment) }
                added != null -> transaction.show(added)
                else -> newFragment(it).let { fragment -> transaction.add(R.id.home_container, fragment, fragment.javaClass.name) }
            }
        }
        // commitNow applies the change at once, so a following showTab finds the fragment just
        // added and does not add a second one.
        transaction.commitNow()
    }

    private fun addedFragment(item: NavItem): Fragment? = when (item) {
        NavItem.Schedule -> findFragment<ScheduleFragment>()
        NavItem.Directory -> findFragment<DirectoryFragment>()
        NavItem.Info -> findFragment<InfoFragment>()
        NavItem.Notification -> findFragment<NotificationFragment>()
        NavItem.MyAccount -> findFragment<MyAccountFragment>()
    }

    /**
     * A new fragment for [item]. The schedule starts on the "extra_page" sub-tab.
     */
    private fun newFragment(item: NavItem): Fragment = when (item) {
        // The page comes from the current intent, which onNewIntent replaces, and is read only
        // when the schedule fragment is first made; an unknown page number gives SCHEDULE.
        NavItem.Schedule -> appNavigator.toScheduleFragment(
            tabToShow = ScheduleTab.fromTabNumber(intent.getIntExtra(ScheduleFragment.PAGE_EXTRA, ScheduleTab.SCHEDULE.tabNumber))
        )
        NavItem.Directory -> appNavigator.toDirectoryFragment()
        NavItem.Info -> appNavigator.toInfoFragment()
        NavItem.Notification -> appNavigator.toNotificationFragment()
        NavItem.MyAccount -> appNavigator.toMyAccountFragment()
    }
}
