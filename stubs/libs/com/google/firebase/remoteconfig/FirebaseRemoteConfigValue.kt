// Stand-in for firebase-config's FirebaseRemoteConfigValue (not served on Maven Central): one value,
// kept as a string.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigValue(private val value: String) {

    fun asString(): String = value

    /**
     * Only "true" gives true; the real one also takes 1, yes and on.
     */
    fun asBoolean(): Boolean = value.toBoolean()
}
