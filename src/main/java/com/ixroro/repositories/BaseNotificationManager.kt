/*
 * Subscribes to or unsubscribes from notification topics by id, and dismisses every shown
 * notification.
 */
package com.ixroro.repositories

interface BaseNotificationManager {
    fun subscribeToNotificationTopicWithId(id: String)
    fun unsubscribeFromNotificationTopicWithId(id: String)
    fun dismissAllNotifications()
}
