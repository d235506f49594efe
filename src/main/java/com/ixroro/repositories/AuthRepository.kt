/*
 * Wraps the authentication API calls in Rx streams that emit only what callers need: a token for
 * sign-ins, a message for password reset, or plain completion for sign-out and sign-up. The
 * passwall and forgot-password calls point the shared UrlProvider at a caller-given base url on
 * subscription, then restore the stored url once the Single succeeds or fails.
 */
package com.ixroro.repositories

import com.ixroro.models.auth.SignInType
import com.ixroro.network.auth.AuthApi
import com.ixroro.network.error.AppNetworkError
import com.ixroro.utils.extensions.isEmail
import com.ixroro.utils.extensions.logError
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class AuthRepository @Inject constructor(
        private val authApi: AuthApi,
        private val urlProvider: UrlProvider
) {
    /**
     * Emits only the token from the response result.
     */
    fun signIn(email: String, password: String) = authApi
            .signIn(email, password)
            .map { it.result.token }

    /**
     * Only the type value of signInType is sent, and appId goes out as the device id even when
     * null.
     */
    fun signInWithSso(signInType: SignInType, token: String, appId: String?, confId: String) = authApi
            .signInWithSso(
                    type = signInType.type,
                    token = token,
                    deviceId = appId,
                    confId = confId
            )
            .map { it.result.token }

    /**
     * doOnEvent fires on both success and error, so the stored base url is put back however the
     * request ends.
     */
    fun signInWithPasswall(baseUrl: String, passwall: String): Single<String> {
        return authApi
                .validatePasswall(passwall)
                .doOnSubscribe {
                    // Use the given base url for the passwall request only.
                    urlProvider.currentBaseUrl = baseUrl
                }
                .doOnEvent { _, _ ->
                    // Restore the base url saved in storage.
                    urlProvider.restoreCurrentBaseUrl()
                }
                .map { it.result.token ?: "" }
    }

    /**
     * The response body is dropped, so callers only learn whether sign-out completed or failed.
     */
    fun signOut(accountToken: String) = authApi.signOut(accountToken).ignoreElement()

    fun signUp(name: String, email: String, password: String) = authApi
            .signUp(
                    name,
                    email,
                    password
            )
            .ignoreElement()

    fun sendForgotPasswordEmail(baseUrl: String, username: String?, email: String?): Single<String> {
        // The email is used only when it is non-blank and passes isEmail; otherwise the username,
        // possibly null, is sent.
        val call = if (!email.isNullOrBlank() && email.isEmail) {
            authApi.sendForgotPasswordEmail(email = email)
        } else {
            authApi.sendForgotPasswordEmail(username)
        }

        return call
            .doOnSubscribe {
                // A blank baseUrl skips both the swap and the matching restore in doOnEvent.
                if (baseUrl.isNotBlank()) {
                    // Use the given base url for this request only.
                    urlProvider.currentBaseUrl = baseUrl
                }
            }
            .doOnEvent { _, _ ->
                if (baseUrl.isNotBlank()) {
                    // Restore the base url saved in storage.
                    urlProvider.restoreCurrentBaseUrl()
                }
            }
            .map { it.result.message }
            .logError()
            .onErrorResumeNext {
                // For a NetworkError with code 404 and message "Not found", the message becomes
                // the fallback text. A 503 with "Down for maintenance" keeps its message. Any
                // other error type passes through as it is.
                return@onErrorResumeNext if (it is AppNetworkError.NetworkError) {
                    if (it.errorCode == 503) {
                        // For 503, keep the server's message when there is one, otherwise use the fallback.
                        if (!it.message.isNullOrBlank()) {
                            Single.error(it)
                        } else {
                            Single.error(it.copyWithMessage("Unable to send forgot password email."))
                        }
                    } else {
                        Single.error(it.copyWithMessage("Unable to send forgot password email."))
                    }
                } else {
                    Single.error(it)
                }
            }
    }
}
