/*
 * Context helpers for resource lookups, activity-resolution branching and toasts that ignore null
 * messages.
 */
package com.ixroro.utils.extensions

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun Context.getDrawableCompat(@DrawableRes id: Int): Drawable? =
    ContextCompat.getDrawable(this, id)

fun Context.canResolveActivity(
    intent: Intent,
    resolutionAction: ()->Unit,
    noResolutionAction: ()->Unit
) {
    // Exactly one of the two callbacks runs: resolutionAction if some activity can handle the
    // intent, otherwise noResolutionAction.
    intent.resolveActivity(packageManager)?.let {
        resolutionAction()
    } ?: noResolutionAction()
}

fun Context.showShortToast(message: String?) {
    // A null message shows nothing, but an empty string still shows an empty toast.
    message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
}

fun Context.showLongToast(message: String?) {
    message?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
}
