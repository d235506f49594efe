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
 * The event's main screen: one fragment per [NavItem], all added once and shown or hidden by the
 * bottom navigation. The "TabToShow" extra picks the tab, also on a running instance.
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
        if (savedInstanceState == null) {
            // Added in one transaction with only the selected tab visible, so no fragment is shown
            // (onHiddenChanged(false)) before its view exists.
            val selected = NavItem.fromIndex(intent.getIntExtra(TAB_EXTRA, NavItem.Schedule.index))
            val transaction = supportFragmentManager.beginTransaction()
            NavItem.values().forEach { item ->
                val fragment = fragmentOf(item)
                transaction.add(R.id.home_container, fragment, fragment.javaClass.name)
                if (item != selected) transaction.hide(fragment)
            }
            transaction.commitNow()
            bottomNavigation.selectedItemId = selected.menuId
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
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item.menuId
        if (item == NavItem.Notification) findFragment<NotificationFragment>()?.refreshNotifications()
    }

    private fun showTab(item: NavItem) {
        val transaction = supportFragmentManager.beginTransaction()
        NavItem.values().forEach {
            if (it == item) transaction.show(fragmentOf(it)) else transaction.hide(fragmentOf(it))
        }
        transaction.commit()
    }

    /**
     * The added fragment of [item], or a new one. The schedule starts on the "extra_page" sub-tab.
     */
    private fun fragmentOf(item: NavItem): Fragment = when (item) {
        NavItem.Schedule -> findFragment<ScheduleFragment>() ?: appNavigator.toScheduleFragment(
            tabToShow = ScheduleTab.fromTabNumber(intent.getIntExtra(ScheduleFragment.PAGE_EXTRA, ScheduleTab.SCHEDULE.tabNumber))
        )
        NavItem.Directory -> findFragment<DirectoryFragment>() ?: appNavigator.toDirectoryFragment()
        NavItem.Info -> findFragment<InfoFragment>() ?: appNavigator.toInfoFragment()
        NavItem.Notification -> findFragment<NotificationFragment>() ?: appNavigator.toNotificationFragment()
        NavItem.MyAccount -> findFragment<MyAccountFragment>() ?: appNavigator.toMyAccountFragment()
    }
}
