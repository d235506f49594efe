/*
 * Helpers for reading the build flavor and for registering activity-result launchers that map an
 * authentication screen's result code to caller callbacks. Each launcher turns resultCode into an
 * AuthenticationResult by its position in the enum, then runs the matching optional action; a null
 * action or an unmatched result does nothing. The registration variant reacts only to the three
 * registration outcomes. As with any registerForActivityResult call, these must be made before the
 * activity or fragment is started.
 */
package com.ixroro

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.ixroro.models.auth.AuthenticationResult
import com.ixroro.models.config.AppType

/**
 * Always parses the build flavor, so every caller gets one fixed app type.
 */
fun getAppType(): AppType {
    return AppType.toAppType(BuildConfig.FLAVOR)
}

/**
 * Activity form: all five outcomes can be handled; pass only the callbacks needed, since the rest
 * default to null.
 */
fun ComponentActivity.getAuthenticationActivityResultLauncher(
    authenticationCompleteAction: (() -> Unit)? = null,
    authenticationSkippedAction: (() -> Unit)? = null,
    registrationCompleteAction: (() -> Unit)? = null,
    registrationSkippedAction: (() -> Unit)? = null,
    registrationCancelledAction: (() -> Unit)? = null): ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // resultCode is used as an index into values(), so a result code of 2 selects the third
        // declared constant.
        when (AuthenticationResult.values()[it.resultCode]) {
            AuthenticationResult.AUTHENTICATION_COMPLETE ->
                authenticationCompleteAction?.invoke()
            AuthenticationResult.AUTHENTICATION_SKIPPED ->
                authenticationSkippedAction?.invoke()
            AuthenticationResult.REGISTRATION_COMPLETE ->
                registrationCompleteAction?.invoke()
            AuthenticationResult.REGISTRATION_SKIPPED ->
                registrationSkippedAction?.invoke()
            AuthenticationResult.REGISTRATION_CANCELED ->
                registrationCancelledAction?.invoke()
            else -> {}
        }

    }

/**
 * Registration-only form: authentication outcomes fall into else and are ignored.
 */
fun ComponentActivity.getRegistrationActivityResultLauncher(
    registrationCompleteAction: (() -> Unit)? = null,
    registrationSkippedAction: (() -> Unit)? = null,
    registrationCancelledAction: (() -> Unit)? = null): ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        when (AuthenticationResult.values()[it.resultCode]) {
            AuthenticationResult.REGISTRATION_COMPLETE ->
                registrationCompleteAction?.invoke()
            AuthenticationResult.REGISTRATION_SKIPPED ->
                registrationSkippedAction?.invoke()
            AuthenticationResult.REGISTRATION_CANCELED ->
                registrationCancelledAction?.invoke()
            else -> {}
        }
    }

/**
 * Fragment form, with the same mapping as the activity version and all five callbacks.
 */
fun Fragment.getAuthenticationActivityResultLauncher(
    authenticationCompleteAction: (() -> Unit)? = null,
    authenticationSkippedAction: (() -> Unit)? = null,
    registrationCompleteAction: (() -> Unit)? = null,
    registrationSkippedAction: (() -> Unit)? = null,
    registrationCancelledAction: (() -> Unit)? = null): ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Same positional lookup as above, so the result codes set by the launched screen must
        // follow the enum's declaration order.
        when (AuthenticationResult.values()[it.resultCode]) {
            AuthenticationResult.AUTHENTICATION_COMPLETE ->
                authenticationCompleteAction?.invoke()
            AuthenticationResult.AUTHENTICATION_SKIPPED ->
                authenticationSkippedAction?.invoke()
            AuthenticationResult.REGISTRATION_COMPLETE ->
                registrationCompleteAction?.invoke()
            AuthenticationResult.REGISTRATION_SKIPPED ->
                registrationSkippedAction?.invoke()
            AuthenticationResult.REGISTRATION_CANCELED ->
                registrationCancelledAction?.invoke()
            else -> {}
        }
    }
