/*
 * Envelope of the notifications call; the list may be null.
 */
package com.ixroro.network.notification

data class NetworkNotificationsResponse(
    val token_expiry: Long? = null,
    val result: List<NetworkNotification>?
)
