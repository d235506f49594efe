/*
 * Holds one notification's id, message id, send time, title and body.
 */
package com.ixroro.models

data class Notification(val id: Long,
                        val messageId: String,
                        val dateSent: Long,
                        val title: String,
                        val body: String)
