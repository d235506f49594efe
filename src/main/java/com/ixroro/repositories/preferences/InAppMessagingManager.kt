/*
 * Answers whether in-app messaging may show; the answer is fixed and reads no stored state.
 */
package com.ixroro.repositories.preferences

import javax.inject.Inject

/**
 * The app keeps no in-app messaging setting, so this is always on; Remote Config's
 * show_conversion_ads flag is the switch.
 */
class InAppMessagingManager @Inject constructor() {
    fun getEnableInAppMessaging(): Boolean = true
}
