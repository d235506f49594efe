/*
 * The event is logged before the dialog is dismissed, through the analytics manager of the
 * fragment passed in.
 */
package com.ixroro.ui.schedule

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Records a tap on the conversion ad and closes its dialog.
 */
class ConversionAdClickListener(
    private val dialog: AlertDialog,
    private val fragment: ScheduleFragment,
    dialogView: View
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.analyticsManager.recordEvent("conversion_ad_click")
        dialog.dismiss()
    }
}
