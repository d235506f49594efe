/*
 * Validation failures the profile editor can flag.
 */
package com.ixroro.ui.user.profile

enum class ProfileEditErrorType {
    BLANK_NAME,
    BLANK_EMAIL,
    INVALID_EMAIL
}
