/*
 * Wraps Google Play Services sign-in and sign-out as RxJava streams. startSignIn builds a shared
 * client on first use, launches the sign-in activity and returns a Single backed by a subject. The
 * hosting activity must pass its result to handleActivityResult, which reads the account and
 * completes that subject. Sign-out follows the same pattern with a Completable. A subject that has
 * already finished is replaced, so each attempt gets a fresh stream.
 */
package com.ixroro.manager

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.ixroro.R
import com.ixroro.models.config.AppType
import com.ixroro.utils.extensions.logError

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

class GoogleSignInHelper @Inject constructor() {

    /**
     * Carries the outcome of the pending sign-in: one SignInData and then completion, or an error.
     * A completed subject would make singleOrError fail at once with no element, which is why
     * finished subjects are swapped out.
     */
    private var signInAttempt: PublishSubject<SignInData> = PublishSubject.create()
    private var signOutAttempt: PublishSubject<Unit> = PublishSubject.create()

    private var client: GoogleSignInClient? = null

    fun isSignInAvailable(context: Context, appType: AppType): Boolean {
        // The MULTI app type never offers sign-in, even when Play Services is available.
        val supported = appType != AppType.MULTI
        return supported && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    fun startSignIn(activity: Activity): Single<SignInData> {
        buildClient(activity)
        if (signInAttempt.hasComplete() || signInAttempt.hasThrowable()) {
            signInAttempt = PublishSubject.create()
        }
        client?.let {
            activity.startActivityForResult(it.signInIntent, SIGN_IN_KEY)
        }
        // The caller must subscribe before the activity result arrives, because a PublishSubject
        // does not replay a value it has already emitted.
        return signInAttempt.singleOrError().logError()
    }

    fun startSignOut(context: Context): Completable {
        buildClient(context)
        if (signOutAttempt.hasComplete() || signOutAttempt.hasThrowable()) {
            signOutAttempt = PublishSubject.create()
        }
        // With no client, sign-out completes immediately. The listener fires whether the sign-out
        // task succeeded or failed, so the Completable never errors.
        client?.signOut()?.addOnCompleteListener {  _ ->
            signOutAttempt.onComplete()
        }?:signOutAttempt.onComplete()

        return signOutAttempt.ignoreElements()
    }

    /**
     * Returns true only for the sign-in request code, so the caller can tell whether this helper
     * consumed the result.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = when (requestCode) {
        SIGN_IN_KEY -> {
            extractAccountInfo(data)
            true
        }

        else -> false
    }

    private fun buildClient(context: Context) {
        // The client is built once, from the first context passed in, and reused for every later
        // call.
        if (client == null) {
            val serverClientId = context.resources.getString(R.string.default_web_client_id)
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build()
            client = GoogleSignIn.getClient(context, gso)
        }
    }

    private fun extractAccountInfo(data: Intent?) {
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            signInAttempt.onNext(SignInData(token = account?.idToken ?: "", email = account?.email ?: ""))
            signInAttempt.onComplete()
        } catch (exception: ApiException) {
            // A cancellation is reported as a success with an empty token and email rather than as
            // an error, so callers must check for empty strings.
            if (exception.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                handleSignInAttemptCancelled()
            } else {
                signInAttempt.onError(exception)
            }
        }
    }

    private fun handleSignInAttemptCancelled() {
        signInAttempt.onNext(SignInData(token = "", email = ""))
        signInAttempt.onComplete()
    }

    data class SignInData(
        val token: String,
        val email: String
    )

    companion object {
        private const val SIGN_IN_KEY = 3847
    }
}
