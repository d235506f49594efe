/*
 * Force-update payload in which title, message, type and minVersionCode are all required and have
 * no defaults.
 */
package com.ixroro.network.config

data class NetworkForceUpdateData(
    val title: String,
    val message: String,
    val type: String,
    val minVersionCode: Int,
)
