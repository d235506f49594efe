/*
 * Manages push notifications for the app types that support announcements. Construction creates
 * the default notification channel on Android O and later. Subscribe and unsubscribe calls map an
 * id to an "event_announcement_<id>" Firebase Messaging topic, enabling auto-init first. The
 * results of topic changes are only logged and are never returned to callers.
 */
package com.ixroro.manager

import android.app.NotificationChannel
import android.content.Context
import android.os.Build

import com.google.firebase.messaging.FirebaseMessaging
import com.ixroro.R
import com.ixroro.getAppType
import com.ixroro.models.config.AppType
import com.ixroro.repositories.BaseNotificationManager

import timber.log.Timber

class NotificationManager(private val context: Context) : BaseNotificationManager {

    init {
        // The channel is created once per instance, at construction.
        if (supportsNotifications()) {
            createNotificationChannel()
        }
    }

    override fun subscribeToNotificationTopicWithId(id: String) {
        if (supportsNotifications()) {
            // Turns on Firebase's automatic token generation, which topic subscriptions depend on.
            // It is set again before every subscribe and unsubscribe.
            FirebaseMessaging.getInstance().apply { isAutoInitEnabled = true }
            subscribeToNotificationTopic(topic = "event_announcement_$id")
        }
    }

    override fun unsubscribeFromNotificationTopicWithId(id: String) {
        if (supportsNotifications()) {
            FirebaseMessaging.getInstance().apply { isAutoInitEnabled = true }
            unsubscribeFromNotificationTopic(topic = "event_announcement_$id")
        }
    }

    /**
     * Clears every notification this app has posted, whatever the app type. If the cast to the
     * platform manager fails, the call does nothing.
     */
    override fun dismissAllNotifications() {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? android.app.NotificationManager)?.cancelAll()
    }

    private fun unsubscribeFromNotificationTopic(topic: String) {
        FirebaseMessaging
            .getInstance()
            .unsubscribeFromTopic(topic)
            .addOnCompleteListener { task -> Timber.d("Unsubscribe to $topic topic had result: ${task.isSuccessful}") }
    }

    private fun subscribeToNotificationTopic(topic: String) {
        FirebaseMessaging
            .getInstance()
            .subscribeToTopic(topic)
            .addOnCompleteListener { task -> Timber.d("Subscription to $topic topic had result: ${task.isSuccessful}") }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26 onward, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = context.getString(R.string.default_notification_channel_id)
            val channelName = context.getString(R.string.default_notification_channel_name)
            context.getSystemService(android.app.NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(channelId, channelName, android.app.NotificationManager.IMPORTANCE_DEFAULT),
            )
        }
    }

    // only for announcements at the moment
    private fun supportsNotifications() = getAppType() == AppType.SINGLE || getAppType() == AppType.MULTI
}
