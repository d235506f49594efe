/*
 * Wraps the Firebase Remote Config singleton behind BaseRemoteConfig: setUpConfig applies the
 * fetch interval and defaults, fetchConfig pulls and activates remote values, and the getters read
 * the active set. Every method calls getInstance() again, so all of them act on the same shared
 * state.
 */
package com.ixroro

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.ixroro.utils.BaseRemoteConfig

class RemoteConfig : BaseRemoteConfig {
    override fun setUpConfig(fetchInterval: Long, defaultParams: Map<String, Any>) {
        FirebaseRemoteConfig.getInstance().apply {
            setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(fetchInterval)
                    .build()
            )
            // Neither returned task is awaited, so a fetch started right after may run before
            // these settings and defaults apply.
            setDefaultsAsync(defaultParams)
        }
    }

    override fun fetchConfig(
        successAction: (Boolean) -> Unit,
        errorAction: ((Throwable) -> Unit)?
    ) {
        // The success callback gets the Boolean result of fetchAndActivate; failures are dropped
        // when errorAction is null.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
            .addOnSuccessListener { successAction(it) }
            .addOnFailureListener { errorAction?.invoke(it) }
    }

    /**
     * A key missing from all gives an empty string here and false in the Boolean getter.
     */
    override fun getStringConfigValue(key: String) =
        FirebaseRemoteConfig.getInstance().all[key]?.asString() ?: ""

    override fun getBooleanConfigValue(key: String) =
        FirebaseRemoteConfig.getInstance().all[key]?.asBoolean() ?: false
}
