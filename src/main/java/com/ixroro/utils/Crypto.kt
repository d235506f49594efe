/*
 * Holds one stateless helper that turns text into a fixed-length hex digest.
 */
package com.ixroro.utils

import java.security.MessageDigest

/**
 * Each of the 32 digest bytes becomes two hex digits, negative bytes included, so the result is
 * always 64 characters.
 */
object Crypto {

    /**
     * Lowercase hex of the SHA-256 digest of the UTF-8 bytes.
     */
    fun sha256(input: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
