/*
 * Lets shared code learn a screen's analytics identity.
 */
package com.ixroro.ui.base

import com.ixroro.analytics.Screens

/**
 * A screen that reports itself to analytics as [analyticsScreen].
 */
interface AnalyticsInterface {
    val analyticsScreen: Screens
}
