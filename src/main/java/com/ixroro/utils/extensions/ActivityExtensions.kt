/*
 * Extension helpers for activities and fragments: run an action only while the activity is alive,
 * look up a fragment by its class-name tag, and register result launchers that pass the result
 * code to optional callbacks.
 */
package com.ixroro.utils.extensions

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun Activity.launchIfActivityValid(action: () -> Unit) {
    if (isFinishing || isDestroyed) return

    action()
}

/**
 * Finds a fragment only if it was added with T's fully qualified class name as its tag; if the tag
 * is missing or the fragment has another type, this returns null.
 */
inline fun <reified T : Any> FragmentActivity.findFragment(): T? {
    return supportFragmentManager.findFragmentByTag(T::class.java.name) as? T
}

fun ComponentActivity.getActivityResultLauncher(
    okAction: (() -> Unit)? = null,
    cancelAction: (() -> Unit)? = null
): ActivityResultLauncher<Intent> {
    // AndroidX requires this registration before the activity is started. Result codes other than
    // OK and CANCELED are ignored, and the returned Intent is never passed on.
    return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            Activity.RESULT_OK -> okAction?.invoke()
            Activity.RESULT_CANCELED -> cancelAction?.invoke()
        }
    }
}

fun Fragment.getActivityResultLauncher(
    okAction: (() -> Unit)? = null,
    cancelAction: (() -> Unit)? = null
): ActivityResultLauncher<Intent> {
    // Same routing as the activity version, so it also has to be registered before the fragment
    // starts.
    return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            Activity.RESULT_OK -> okAction?.invoke()
            Activity.RESULT_CANCELED -> cancelAction?.invoke()
        }
    }
}
