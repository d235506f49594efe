/*
 * A Robolectric shadow that turns SoLoader's static init into a no-op; it applies only where a
 * test configuration registers it.
 */
package com.ixroro

import android.content.Context
import com.facebook.soloader.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's side of native loading: Robolectric gives the app no native library directory and no
 * native libraries to load, so SoLoader has nothing to set up.
 */
@Implements(SoLoader::class)
class ShadowSoLoader {
    companion object {
        /**
         * JvmStatic makes init a real static method, matching the static call Robolectric
         * intercepts.
         */
        @JvmStatic
        @Implementation
        fun init(context: Context, nativeExopackage: Boolean) = Unit
    }
}
