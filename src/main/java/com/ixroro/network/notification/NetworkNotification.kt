package com.ixroro.network.notification

/**
 * dateSent is in seconds.
 */
data class NetworkNotification(
    val id: String,
    val messageId: String,
    val dateSent: String,
    val title: String,
    val body: String,
)
