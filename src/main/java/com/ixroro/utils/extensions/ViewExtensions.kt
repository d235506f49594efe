/*
 * View helpers for one-shot layout callbacks, snackbars, throttled clicks, the soft keyboard,
 * fade-in and inflation.
 */
package com.ixroro.utils.extensions

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

fun View.listenToViewLayout(action: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            action()
            // The listener removes itself after its first call, so the action runs once per call
            // to this method.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })
}

fun View.snackbar(message: String, length: Int = Snackbar.LENGTH_LONG) {
    Snackbar.make(this, message, length).show()
}

/**
 * Emits the first click and then drops any click that comes within throttleDuration ms of it.
 */
fun View.throttleClicks(throttleDuration: Long = 250): Observable<Unit> =
    clicks().throttleFirst(throttleDuration, TimeUnit.MILLISECONDS)

fun View.showKeyboard() {
    // Focus is requested first because the keyboard attaches to the focused view.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View?.hideKeyboard() {
    this?.let {
        val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token, so a view that is not attached hides nothing.
        imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

fun View.fadeIn(
    duration: Int,
    listener: Animator.AnimatorListener?,
    startAnimation: Boolean
): ObjectAnimator {
    // The fade starts from the current alpha, so a view already at 1 shows no visible change.
    val startAlpha = alpha

    visibility = View.VISIBLE
    clearAnimation()

    return ObjectAnimator.ofFloat(this, "alpha", startAlpha, 1F).apply {
        this.duration = duration.toLong()
        listener?.let { addListener(it) }
        // If startAnimation is false, the caller has to call start() on the returned animator.
        if (startAnimation) start()
    }
}

/**
 * Passing this parent with attachToRoot false keeps the layout params but leaves the view
 * unattached.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
