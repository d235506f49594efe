/*
 * Checks sign-in and sign-up form fields. Each method returns the AuthFieldErrorType for the first
 * rule that fails, or null when the value passes. Blank covers both empty and whitespace-only
 * input.
 */
package com.ixroro.ui.auth

import com.ixroro.utils.extensions.isEmail
import javax.inject.Inject

class AuthInputValidator @Inject constructor() {

    fun validateEmailOrName(emailOrName: String) = when {
        emailOrName.isBlank() -> AuthFieldErrorType.BLANK_EMAIL_NAME
        else -> null
    }

    fun validateEmail(email: String) = when {
        email.isBlank() -> AuthFieldErrorType.BLANK_EMAIL
        // Reached only for non-blank input, so a blank email reports BLANK_EMAIL rather than
        // INVALID_EMAIL.
        !email.isEmail -> AuthFieldErrorType.INVALID_EMAIL
        else -> null
    }

    fun validatePassword(password: String) = when {
        password.isBlank() -> AuthFieldErrorType.BLANK_PASSWORD
        else -> null
    }

    fun validateName(name: String) = when {
        name.isBlank() -> AuthFieldErrorType.BLANK_NAME
        else -> null
    }

    fun validatePasswall(passwall: String) = when {
        passwall.isBlank() -> AuthFieldErrorType.BLANK_PASSWALL
        else -> null
    }
}
