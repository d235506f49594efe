// Stand-in for firebase-config's FirebaseRemoteConfig (not served on Maven Central): there is no
// server, so it keeps the settings and defaults it is given and answers from the defaults; a
// fetch activates nothing new.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {

    private val values = mutableMapOf<String, FirebaseRemoteConfigValue>()

    var configSettings: FirebaseRemoteConfigSettings? = null
        private set

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = values.toMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        configSettings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        // Merges with earlier defaults; the real setDefaultsAsync replaces the whole default set.
        defaults.forEach { (key, value) -> values[key] = FirebaseRemoteConfigValue(value.toString()) }
        return Tasks.forResult(null)
    }

    /** Completes with false: no fetched values were activated. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
