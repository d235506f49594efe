/*
 * Maps the notifications API response to app Notification models. A missing result list becomes an
 * empty list.
 */
package com.ixroro.repositories

import com.ixroro.models.Notification
import com.ixroro.network.notification.NetworkNotification
import com.ixroro.network.notification.NotificationsApi
import io.reactivex.Single
import javax.inject.Inject

class NotificationsRepository @Inject constructor(
        private val notificationsApi: NotificationsApi
) {
    fun fetchNotifications(): Single<List<Notification>> = notificationsApi.fetchNotifications().map { response ->
        response.result?.map { it.toNotification() } ?: emptyList()
    }

    /**
     * An unparsable id becomes 0. dateSent is read as seconds and multiplied by 1000, so "1700"
     * becomes 1700000. An unparsable dateSent becomes 0.
     */
    private fun NetworkNotification.toNotification() = Notification(
            id.toLongOrNull() ?: 0,
            messageId,
            (dateSent.toLongOrNull() ?: 0) * 1000,
            title,
            body
    )
}
