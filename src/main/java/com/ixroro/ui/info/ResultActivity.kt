/*
 * Handles notification taps, whether the activity is launched fresh or brought back with a new
 * intent. It reads the request code extra; a positive code marks a pending notification in
 * preferences and opens the notification screen. The activity then finishes itself.
 */
package com.ixroro.ui.info

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixroro.analytics.Screens
import com.ixroro.persistence.PrefManager
import com.ixroro.ui.base.BaseDaggerActivity

import javax.inject.Inject

import timber.log.Timber

/**
 * Screen that handles notification responses
 */
class ResultActivity : BaseDaggerActivity() {

    override val analyticsScreen get() = Screens.NotificationResults

    @Inject
    lateinit var prefManager: PrefManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch intent goes through the same handling as later intents, so both paths behave
        // alike.
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        Timber.d("Got new intent")
        intent?.extras?.let {
            val code = it.getInt(REQUEST_CODE, 0)
            Timber.d("Request code $code")
            // A missing extra or code 0 (the getIntent default) goes straight to finish; for
            // example, code 3 records the notification and opens the screen.
            if (code > 0) {
                prefManager.hasNotification = true
                startActivity(appNavigator.toNotificationIntent(this))
            }
        }
        // Runs in every case, so this activity never stays on the back stack.
        finish()
    }

    companion object {
        const val REQUEST_CODE = "request:code"
        /**
         * Builds the intent this activity reads; without requestCode it carries 0, which opens
         * nothing.
         */
        fun getIntent(
            context: Context,
            requestCode: Int = 0
        ): Intent {
            val intent = Intent(context, ResultActivity::class.java)
            intent.putExtra(REQUEST_CODE, requestCode)
            return intent
        }
    }
}
