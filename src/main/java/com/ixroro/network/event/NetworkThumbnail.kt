/*
 * An image variant: its size label, URL, height and width.
 */
package com.ixroro.network.event

data class NetworkThumbnail(
    val size: String?,
    val url: String?,
    val height: Int,
    val width: Int,
)
