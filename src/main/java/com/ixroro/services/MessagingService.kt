/*
 * Receives Firebase Cloud Messaging pushes, records in shared preferences that one arrived, and
 * turns the message's title and text into a system notification that opens ResultActivity.
 * onMessageReceived prefers the data payload's "title" and "text" keys and falls back to the
 * notification payload only when the data map is empty. Both paths go through sendNotification,
 * which builds the tap intent, creates the channel on Android O and later, and posts the
 * notification. New registration tokens arrive through onNewToken and are passed to handleToken.
 */
package com.ixroro.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixroro.R
import com.ixroro.persistence.PrefManager
import com.ixroro.ui.info.ResultActivity
import com.ixroro.utils.Logger

class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.logDebug("From: ${remoteMessage.from}")

        // Turn on notification property in prefs to let other parts of the app know a message arrived
        val prefs = getSharedPreferences(PrefManager.PREFS_FILENAME, Context.MODE_PRIVATE)
        // The flag is written before the payload is checked, so it is set even when no
        // notification is shown, for example for a data message with a blank title.
        prefs.edit().putBoolean(PrefManager.Keys.NOTIFICATION.name, true).apply()

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            val title = remoteMessage.data["title"]
            val textMessage = remoteMessage.data["text"] ?: ""
            Logger.logDebug("Message data payload: ${remoteMessage.data}")
            // A missing "text" key became "" above and so fails isBlank here; either blank field
            // logs an error and shows nothing.
            if (title.isNullOrBlank() || textMessage.isBlank()) {
                Logger.logError(Throwable("Title, $title, or text, $textMessage, was not the correct value"))
            } else {
                sendNotification(title, textMessage)
            }
        } else {
            // Otherwise check if message contains a notification payload.
            remoteMessage.notification?.let {
                val message = it.body ?: ""
                Logger.logDebug("Message Notification Body: $message")
                // it.title may be null; passing it explicitly means the parameter default is not
                // applied, so null goes through as the title.
                sendNotification(it.title, message)
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.logDebug("New Token received - $token")
        handleToken(token)
    }

    private fun sendNotification(
        title: String? = getString(R.string.app_name_release),
        messageBody: String
    ) {
        val appName = getString(R.string.app_name_release)
        val context: Context = this

        // Attach the request code to the Intent
        val intent = Intent(context, ResultActivity::class.java).apply {
            // The same value, 1, is used as the PendingIntent request code below.
            putExtra(ResultActivity.REQUEST_CODE, 1)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        Logger.logDebug("Got message. Title $title; and Message $messageBody")

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so the tap action fires a
        // single time.
        val pendingIntent = PendingIntent.getActivity(context, 1, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val channelId = getString(R.string.default_notification_channel_id)
        val builder =
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_sched)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_SOUND)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels are required on Android O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(channelId, "$appName event updates", NotificationManager.IMPORTANCE_DEFAULT)
            // Creating a channel whose ID already exists keeps the user's settings for it, so
            // doing this on every message does not reset them.
            notificationManager.createNotificationChannel(channel)
        }

        // With the fixed ID 0, each new notification replaces the one still shown instead of
        // stacking.
        notificationManager.notify(0, builder.build())
    }

    private fun handleToken(token: String) {
    }
}
