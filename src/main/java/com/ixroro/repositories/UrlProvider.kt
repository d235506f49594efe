package com.ixroro.repositories

import com.ixroro.persistence.PrefManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * As a singleton, the temporary swap of currentBaseUrl and its restore act on one shared value.
 */
@Singleton
class UrlProvider @Inject constructor(private val prefManager: PrefManager) {

    // Initialized with the one saved in local storage; may be changed temporarily for a single request.
    var currentBaseUrl: String = getBaseUrlForCurrentEvent()

    fun getBaseUrlForCurrentEvent(): String {
        return defaultBaseUrlIfNeeded(prefManager.baseUrl)
    }

    /**
     * A blank url is stored as the default, so this path never writes a blank url to prefs.
     */
    fun saveBaseUrlForCurrentEvent(baseUrl: String) {
        val urlToSave = defaultBaseUrlIfNeeded(baseUrl)
        prefManager.baseUrl = urlToSave
        currentBaseUrl = urlToSave
    }

    /**
     * Drops any temporary url set for a single request.
     */
    fun restoreCurrentBaseUrl() {
        currentBaseUrl = getBaseUrlForCurrentEvent()
    }

    private fun defaultBaseUrlIfNeeded(baseUrl: String): String {
        // If we do not have a base url, we fall back to the default one.
        return if (baseUrl.isBlank()) {
            "https://app.example"
        } else {
            baseUrl
        }
    }
}
