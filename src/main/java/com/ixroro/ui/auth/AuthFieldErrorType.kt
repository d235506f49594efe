/*
 * Kinds of input error an authentication form field can be flagged with.
 */
package com.ixroro.ui.auth

enum class AuthFieldErrorType {
    BLANK_EMAIL_NAME,
    BLANK_PASSWORD,
    BLANK_NAME,
    BLANK_EMAIL,
    INVALID_EMAIL,
    BLANK_PASSWALL
}
