/*
 * Contract for a config source: set up with a fetch interval and defaults, fetched through
 * callbacks, then read by key.
 */
package com.ixroro.utils

interface BaseRemoteConfig {
    fun setUpConfig(fetchInterval: Long, defaultParams: Map<String, Any>)
    fun fetchConfig(successAction: (Boolean) -> Unit, errorAction: ((Throwable) -> Unit)?)
    fun getStringConfigValue(key: String): String
    fun getBooleanConfigValue(key: String): Boolean
}
