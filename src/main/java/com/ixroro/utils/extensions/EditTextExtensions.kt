package com.ixroro.utils.extensions

import android.widget.EditText

/**
 * Skips setText when the text is equal, so watchers and the cursor stay untouched.
 */
fun EditText.setTextIfChanged(text: String) {
    if (this.text.toString() != text) {
        setText(text)
    }
}
