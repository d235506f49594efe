/*
 * Declares one integer property, versionCode, for implementations to supply.
 */
package com.ixroro.utils

interface BaseAppHelper {
    val versionCode: Int
}
