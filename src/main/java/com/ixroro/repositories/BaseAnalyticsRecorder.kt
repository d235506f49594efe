/*
 * Declares the analytics calls: tracking of the current event and user, screen views, named events
 * with key-value extras, selections, sign-in stages, list views and searches. Defaults keep calls
 * short: contentType is empty, extraParams has no pairs, and recordSelection's eventId is null.
 */
package com.ixroro.repositories

import com.ixroro.models.auth.SignInType
import com.ixroro.models.auth.User

interface BaseAnalyticsRecorder {
    fun updateEventId(eventId: String?)
    fun updateUser(user: User)
    fun clearUser()
    fun sendScreen(eventId: String?, screenName: String, contentType: String = "")
    fun recordEvent(name: String, extraParams: List<Pair<String, String>> = emptyList())
    fun recordEvent(name: String, eventId: String?, category: String, extraParams: List<Pair<String, String>>)
    fun recordSelection(eventId: String? = null, name: String)
    fun recordSignInEvent(signInType: SignInType, signInStage: String)
    fun recordListView(name: String)
    fun recordSearch(searchTerm: String, numberOfResults: Int)
    fun recordSearchSelection(eventId: String?, searchTerm: String, numberOfResults: Int, selectedIndex: Int)
}
