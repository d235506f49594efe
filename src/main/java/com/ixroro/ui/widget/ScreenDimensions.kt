/*
 * Reads the activity's display width once.
 */
package com.ixroro.ui.widget

import androidx.appcompat.app.AppCompatActivity

/**
 * The activity's screen size in pixels.
 */
class ScreenDimensions(activity: AppCompatActivity) {
    /**
     * Taken at construction, so a later rotation or resize is not reflected.
     */
    val screenWidth: Int = activity.resources.displayMetrics.widthPixels
}
