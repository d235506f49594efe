/*
 * Turns errors from authentication requests into a duplicate-account flag and user-facing
 * messages. Only AppNetworkError.NetworkError gets special handling; any other Throwable yields
 * false, or its own message, or an empty string when that message is null.
 */
package com.ixroro.ui.auth

import com.ixroro.network.error.AppNetworkError
import javax.inject.Inject

class AuthenticationResponseHandler @Inject constructor() {

    /**
     * Treats an AppNetworkError.NetworkError whose message contains 409 as an
     * "account already exists" error
     */
    fun isAccountExistsError(error: Throwable): Boolean {
        return if (error is AppNetworkError.NetworkError) {
            error.message?.contains("409") ?: false
        } else {
            false
        }
    }

    fun getErrorMessage(error: Throwable, fromSignIn: Boolean): String {
        return if (error is AppNetworkError.NetworkError) {
            when (fromSignIn) {
                // Sign-in shows the message on one line, so "Bad\ncredentials" becomes "Bad
                // credentials".
                true -> error.message?.replace("\n", " ") ?: "Failed to sign in. Please try again"
                false -> when (error.errorCode) {
                    // Sign-up shows the message only for code 503 with non-blank text; every other
                    // code gets the generic text.
                    503 -> if (error.message.isNullOrBlank()) {
                        "Failed to sign up. Please try again"
                    } else {
                        error.message ?: ""
                    }
                    else -> "Failed to sign up. Please try again"
                }
            }
        } else {
            error.message ?: ""
        }
    }
}
