/*
 * Shows a TextView only when it has visible text.
 */
package com.ixroro.utils.extensions

import android.widget.TextView
import androidx.core.view.isVisible

fun TextView?.setOrHide(text: String?) {
    // A null receiver does nothing; a blank text hides the view and is still set.
    this?.isVisible = !text.isNullOrBlank()
    this?.text = text
}
