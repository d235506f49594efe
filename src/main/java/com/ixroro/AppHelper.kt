/*
 * Supplies the build's version code to shared BaseAppHelper code.
 */
package com.ixroro

import com.ixroro.utils.BaseAppHelper

class AppHelper: BaseAppHelper {
    override val versionCode: Int
        get() = BuildConfig.VERSION_CODE
}
