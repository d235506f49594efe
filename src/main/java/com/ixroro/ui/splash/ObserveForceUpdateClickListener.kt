/*
 * Handles a click on the force-update dialog by starting an app update through the splash
 * activity's update manager, then passes the result and this dialog's update type back to the
 * activity.
 */
package com.ixroro.ui.splash

import android.content.DialogInterface
import com.ixroro.R
import com.ixroro.models.config.ForceUpdateData
import com.ixroro.utils.Logger
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showLongToast

internal class ObserveForceUpdateClickListener(
    private val consumer: ForceUpdateEventsConsumer,
    private val data: ForceUpdateData
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val activity = consumer.activity
        activity.disposables + activity.appForceUpdateManager.startAppUpdateIfAvailable(activity)
            .subscribe(
                { result -> activity.handleForceUpdateResult(data.type, result) },
                {
                    // A failed update request is logged and reported in a toast, and
                    // handleForceUpdateResult is not called.
                    Logger.logError(it)
                    activity.showLongToast(activity.getString(R.string.force_update_error))
                }
            )
    }
}
