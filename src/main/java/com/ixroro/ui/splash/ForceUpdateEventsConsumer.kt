/*
 * Turns each force-update event into a dialog whose title and message come from the event's data,
 * and hands the button click to ObserveForceUpdateClickListener with this consumer and the event.
 */
package com.ixroro.ui.splash

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixroro.R
import com.ixroro.models.config.ForceUpdateData
import io.reactivex.functions.Consumer

/**
 * Shows the update dialog; its button starts the update, so the dialog cannot be dismissed.
 */
class ForceUpdateEventsConsumer(val activity: SplashActivity) : Consumer<ForceUpdateData> {
    override fun accept(data: ForceUpdateData) {
        // Each event builds its own dialog; nothing here closes an earlier one.
        MaterialAlertDialogBuilder(activity)
            .setTitle(data.title)
            .setMessage(data.message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_positive_button, ObserveForceUpdateClickListener(this, data))
            .show()
    }
}
