/*
 * Maps app analytics calls onto Firebase Analytics events and Crashlytics keys. Each public record
 * or send method picks an event name and a fixed category, then goes through the private logEvent
 * extension. That extension turns the optional event id, category, screen name, item name and
 * extra pairs into a Bundle under standard Firebase parameter keys. The event id is sent as
 * ITEM_VARIANT on events, and updateEventId also stores it as a user property and a Crashlytics
 * key. The user id is set from Crypto.sha256 of the username instead of the raw name.
 */
package com.ixroro.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixroro.models.auth.SignInType
import com.ixroro.models.auth.User
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.utils.Crypto
import com.ixroro.utils.Logger
import javax.inject.Inject

class AnalyticsManager @Inject constructor(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val crashlytics: FirebaseCrashlytics
) : BaseAnalyticsRecorder {

    override fun updateEventId(eventId: String?) {
        firebaseAnalytics.setUserProperty("confID", eventId)
        // Null goes straight to the analytics property, but the Crashlytics key gets an empty
        // string instead.
        crashlytics.setCustomKey("Conf Id", eventId ?: "")
    }

    override fun updateUser(user: User) {
        firebaseAnalytics.setUserId(Crypto.sha256(user.username))
    }

    override fun clearUser() {
        // Blanks both the id and the role property; role is cleared here but never set by this
        // class.
        firebaseAnalytics.setUserId("")
        firebaseAnalytics.setUserProperty("role", "")
    }

    override fun sendScreen(eventId: String?, screenName: String, contentType: String) {
        // A blank contentType adds no CONTENT_TYPE entry, so the bundle only carries the event id,
        // category and screen name.
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.VIEW_ITEM,
            eventId,
            category = "screen",
            screenName = screenName,
            extraParams = if (contentType.isNotBlank())
                listOf(FirebaseAnalytics.Param.CONTENT_TYPE to contentType)
            else emptyList()
        )
    }

    /**
     * Passes no event id or category, so the bundle holds only the given pairs.
     */
    override fun recordEvent(name: String, extraParams: List<Pair<String, String>>) =
        firebaseAnalytics.logEvent(name, extraParams = extraParams)

    override fun recordEvent(
        name: String,
        eventId: String?,
        category: String,
        extraParams: List<Pair<String, String>>
    ) {
        firebaseAnalytics.logEvent(
            name,
            eventId,
            category = category,
            extraParams = extraParams
        )
    }

    /**
     * The selected item's name goes into ITEM_NAME.
     */
    override fun recordSelection(eventId: String?, name: String) {
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SELECT_CONTENT,
            eventId,
            category = "interaction",
            name = name
        )
    }

    override fun recordSignInEvent(signInType: SignInType, signInStage: String) {
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.LOGIN,
            category = "auth",
            extraParams = listOf(
                "type" to signInType.type,
                "stage" to signInStage
            )
        )
    }

    override fun recordListView(name: String) {
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.VIEW_ITEM_LIST,
            category = "view",
            name = name
        )
    }

    /**
     * The Int count goes through the putInt branch. Example: recordSearch("pizza", 3) sends
     * item_category "search", search_term "pizza" and number_of_results 3.
     */
    override fun recordSearch(searchTerm: String, numberOfResults: Int) {
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS,
            category = "search",
            extraParams = listOf(
                FirebaseAnalytics.Param.SEARCH_TERM to searchTerm,
                "number_of_results" to numberOfResults
            )
        )
    }

    override fun recordSearchSelection(
        eventId: String?,
        searchTerm: String,
        numberOfResults: Int,
        selectedIndex: Int
    ) {
        // Uses a custom event name rather than a Firebase constant; selectedIndex is sent under
        // INDEX.
        firebaseAnalytics.logEvent(
            "select_event_search_results",
            eventId,
            category = "interaction",
            extraParams = listOf(
                FirebaseAnalytics.Param.SEARCH_TERM to searchTerm,
                "number_of_results" to numberOfResults,
                FirebaseAnalytics.Param.INDEX to selectedIndex
            )
        )
    }

    // Builds the event bundle; values of unsupported types are reported instead of logged.
    private fun FirebaseAnalytics.logEvent(
        eventName: String,
        eventId: String? = null,
        category: String? = null,
        screenName: String? = null,
        name: String? = null,
        extraParams: List<Pair<String, Any>> = emptyList()
    ) {
        // This call has a (String, Bundle) signature, so it resolves to the SDK's own logEvent and
        // does not recurse into this extension.
        logEvent(eventName, Bundle().apply {
            eventId?.let { putString(FirebaseAnalytics.Param.ITEM_VARIANT, it) }
            category?.let { putString(FirebaseAnalytics.Param.ITEM_CATEGORY, it) }
            screenName?.let { putString(FirebaseAnalytics.Param.SCREEN_NAME, it) }
            name?.let { putString(FirebaseAnalytics.Param.ITEM_NAME, it) }
            // Values are dispatched by runtime type. A Double, for example, hits the else branch:
            // it is reported through Logger.logError and left out, while the rest of the event is
            // still logged.
            extraParams.forEach { (key, value) ->
                when (value) {
                    is String -> putString(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Boolean -> putBoolean(key, value)
                    is Float -> putFloat(key, value)
                    else -> Logger.logError(Throwable("Incorrect extra param type for analytics ${value.javaClass}"))
                }
            }
        })
    }
}
