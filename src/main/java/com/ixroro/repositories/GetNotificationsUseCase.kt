/*
 * Fetches the notifications and logs any failure, then turns it into a user-facing message.
 */
package com.ixroro.repositories

import com.ixroro.models.Notification
import com.ixroro.repositories.utils.transformErrorToMessage
import com.ixroro.utils.extensions.logError
import io.reactivex.Single
import javax.inject.Inject

class GetNotificationsUseCase @Inject constructor(
        private val notificationsRepository: NotificationsRepository
) {
    /**
     * The message text is fixed, whatever the cause of the error.
     */
    fun getAllNotificationsForCurrentEvent(): Single<List<Notification>> {
        return notificationsRepository
            .fetchNotifications()
            .logError()
            .transformErrorToMessage("There was an error fetching notifications. Please try again")
    }
}
