/*
 * By ordinal, AUTHENTICATION_COMPLETE gives result code 0 and REGISTRATION_CANCELED gives 4.
 */
package com.ixroro.models.auth

/**
 * The ordinal is the activity result code, so the order must not change.
 */
enum class AuthenticationResult {
    AUTHENTICATION_COMPLETE,
    AUTHENTICATION_SKIPPED,
    REGISTRATION_COMPLETE,
    REGISTRATION_SKIPPED,
    REGISTRATION_CANCELED
}
