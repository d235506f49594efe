/*
 * Reads remote configuration through BaseRemoteConfig. initConfig registers a one-day fetch
 * interval and per-key defaults, and fetchConfig requests new values. The getters then read single
 * keys, and force-update data arrives as a JSON string that Moshi parses before it is mapped to
 * ForceUpdateData.
 */
package com.ixroro.repositories.data

import com.ixroro.models.config.ForceUpdateData
import com.ixroro.models.config.ForceUpdateType
import com.ixroro.network.config.NetworkForceUpdateData
import com.ixroro.utils.BaseRemoteConfig
import com.ixroro.utils.Logger
import com.squareup.moshi.Moshi
import javax.inject.Inject

class GetRemoteConfigUseCase @Inject constructor(
    private val remoteConfig: BaseRemoteConfig,
    private val moshi: Moshi
) {

    companion object {
        private const val FORCE_UPDATE_KEY = "android_version_update"
        private const val SHOW_CONVERSION_ADS = "show_conversion_ads"
        private const val FETCH_INTERVAL_SECONDS = 86400L // 24 Hours
        private val DEFAULT_PARAMS = mapOf(
            FORCE_UPDATE_KEY to "",
            SHOW_CONVERSION_ADS to false
        )
    }

    fun initConfig() {
        remoteConfig.setUpConfig(FETCH_INTERVAL_SECONDS, DEFAULT_PARAMS)
    }

    fun fetchConfig(successAction: () -> Unit, errorAction: ((Throwable) -> Unit)? = null) {
        remoteConfig.fetchConfig({ successAction() },
            { error: Throwable ->
                Logger.logError(error)
                // Every failure is logged, so when errorAction is null a failure only logs.
                errorAction?.invoke(error)
            })
    }

    fun getForceUpdateData(appVersionCode: Int): ForceUpdateData {
        val remoteData = remoteConfig.getStringConfigValue(FORCE_UPDATE_KEY)
        // A blank value skips parsing, and fromJson can also yield null. Either way minVersionCode
        // falls back to 0, so a non-negative version code gets type NONE.
        val data = if (remoteData.isBlank()) {
            null
        } else {
            moshi.adapter(NetworkForceUpdateData::class.java).fromJson(remoteData)
        }
        // With app version 40 and minVersionCode 42 this is false, and the type comes from the
        // remote string. With 42 or higher it is NONE.
        val shouldForceUpdate = appVersionCode >= (data?.minVersionCode ?: 0)
        return ForceUpdateData(
            title = data?.title.orEmpty(),
            message = data?.message.orEmpty(),
            type = if (shouldForceUpdate) ForceUpdateType.NONE else ForceUpdateType.toForceUpdateType(data?.type.orEmpty())
        )
    }

    fun shouldShowConversionAds(): Boolean {
        return remoteConfig.getBooleanConfigValue(SHOW_CONVERSION_ADS)
    }
}
