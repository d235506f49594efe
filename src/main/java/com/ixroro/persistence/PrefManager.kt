/*
 * Stores app settings and account credentials in one private SharedPreferences file. Each setting
 * is a typed property whose getter and setter go through small private helpers. All six helpers
 * lock on the PrefManager instance. Keys are the enum constant names, except lastModifiedTime and
 * lastAppReviewVersion, which use string constants.
 */
package com.ixroro.persistence

import android.content.Context
import android.content.SharedPreferences
import com.github.zafarkhaja.semver.Version

class PrefManager(context: Context) {
    private val prefs: SharedPreferences =
            context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    enum class Keys {
        BASE_URL,
        UPDATE_TIME,
        NOTIFICATION,
        CLEAR_FOR_APP_VERSION
    }

    enum class AccountKeys {
        EMAIL,
        ACCOUNT_TOKEN,
        PASSWALL_TOKEN
    }

    /**
     * SharedPreferences holds registered listeners only weakly, so the caller must keep its own
     * reference or callbacks may stop.
     */
    fun registerPrefListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unregisterPrefListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Writes the getters' own defaults, so these four read like unset keys afterwards; baseUrl,
     * passwallToken, the notification flag and lastAppReviewVersion keep their values.
     */
    fun resetAuth() {
        email = ""
        accountToken = ""
        lastUpdateTime = 0
        lastModifiedTime = 0
    }

    var baseUrl: String
        get() = getString(Keys.BASE_URL.name, "")
        set(value) = putString(Keys.BASE_URL.name, value)

    var email: String
        get() = getString(AccountKeys.EMAIL.name, "")
        set(value) = putString(AccountKeys.EMAIL.name, value)

    var accountToken: String
        get() = getString(AccountKeys.ACCOUNT_TOKEN.name, "")
        set(value) = putString(AccountKeys.ACCOUNT_TOKEN.name, value)

    var passwallToken: String
        get() = getString(AccountKeys.PASSWALL_TOKEN.name, "")
        set(value) = putString(AccountKeys.PASSWALL_TOKEN.name, value)

    var lastUpdateTime: Long
        get() = getLong(Keys.UPDATE_TIME.name, 0L)
        set(value) = putLong(Keys.UPDATE_TIME.name, value)

    /**
     * The key is a string constant, not an enum name; changing that constant leaves stored values
     * unreachable, so reads fall back to 0.
     */
    var lastModifiedTime: Long
        get() = getLong(LAST_MODIFIED_TIME, 0L)
        set(value) = putLong(LAST_MODIFIED_TIME, value)

    var hasNotification: Boolean
        get() = getBoolean(Keys.NOTIFICATION.name, false)
        set(value) = putBoolean(Keys.NOTIFICATION.name, value)

    var lastAppReviewVersion: Long
        get() = getLong(LAST_APP_REVIEW_VERSION, 0L)
        set(value) = putLong(LAST_APP_REVIEW_VERSION, value)

    /**
     * Has a side effect: it writes the key on every call, so only the first of two back-to-back
     * calls can return true.
     */
    fun shouldClearDataForVersion(): Boolean {
        // Clear once when the stored version is older than 1.26.3, then remember 1.26.3.
        val version = getString(Keys.CLEAR_FOR_APP_VERSION.name, "")
        // Example: a stored 1.25.0 gives true and is rewritten as 1.26.3, so the next call
        // compares 1.26.3 < 1.26.3 and gives false; an empty value skips parsing and gives false.
        val shouldClear = version.isNotEmpty()
                && Version.valueOf(version) < Version.valueOf("1.26.3")
        putString(Keys.CLEAR_FOR_APP_VERSION.name, "1.26.3")
        return shouldClear
    }

    private fun getString(key: String, defValue: String) : String {
        return synchronized(this) {
            // The elvis turns a stored null into an empty string, so the non-null return type
            // holds.
            prefs.getString(key, defValue) ?: ""
        }
    }

    private fun putString(key: String, value: String) {
        synchronized(this) {
            // Each call opens a new editor; apply() updates memory at once and saves to disk
            // asynchronously, without reporting failure.
            prefs.edit().putString(key, value).apply()
        }
    }

    private fun getLong(key: String, defValue: Long) : Long {
        return synchronized(this) {
            prefs.getLong(key, defValue)
        }
    }

    private fun putLong(key: String, value: Long) {
        synchronized(this) {
            prefs.edit().putLong(key, value).apply()
        }
    }

    private fun getBoolean(key: String, defValue: Boolean) : Boolean {
        return synchronized(this) {
            prefs.getBoolean(key, defValue)
        }
    }

    private fun putBoolean(key: String, value: Boolean) {
        synchronized(this) {
            prefs.edit().putBoolean(key, value).apply()
        }
    }

    companion object {
        const val PREFS_FILENAME = "com.ixroro.prefs"
        private const val LAST_MODIFIED_TIME = "lastModifiedTime_v3"
        private const val LAST_APP_REVIEW_VERSION = "lastAppReviewVersion"
    }
}
