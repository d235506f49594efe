package com.ixroro

import com.ixroro.models.config.AppType

/**
 * Kept out of AppExtensions.kt, where its getter would clash with getAppType() on the JVM.
 */
val appType: AppType
    get() = getAppType()
