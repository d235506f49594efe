/*
 * Ties each home tab to its bottom-navigation menu item and to the integer sent in intents.
 */
package com.ixroro.ui.navigation

import androidx.annotation.IdRes
import com.ixroro.R

/**
 * The home tabs in bottom-navigation order; [index] travels in the "TabToShow" extra.
 */
enum class NavItem(@IdRes val menuId: Int) {
    Schedule(R.id.nav_schedule),
    Directory(R.id.nav_directory),
    Info(R.id.nav_info),
    Notification(R.id.nav_notification),
    MyAccount(R.id.nav_my_account);

    /**
     * Equals declaration order, so reordering the constants changes which tab a sent number opens.
     */
    val index: Int get() = ordinal

    companion object {
        fun fromIndex(index: Int): NavItem = values().getOrElse(index) { Schedule }

        /**
         * A menu id with no matching constant throws NoSuchElementException.
         */
        fun fromMenuId(@IdRes menuId: Int): NavItem = values().first { it.menuId == menuId }
    }
}
