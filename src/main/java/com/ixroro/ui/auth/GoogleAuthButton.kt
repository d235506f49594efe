/*
 * Compound view that inflates a Google sign-in or sign-up button layout into itself and switches
 * its label between two string resources. Each constructor runs setUpView, which inflates the
 * child layout, sets the background colour, uses the theme's selectableItemBackground as
 * foreground and applies equal padding. The style setter relies on that inflated text view already
 * existing.
 */
package com.ixroro.ui.auth

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixroro.R
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.getDrawableCompat
import com.ixroro.utils.extensions.inflate

class GoogleAuthButton : ConstraintLayout {

    enum class Style { SIGN_IN, SIGN_UP }

    var style: Style = Style.SIGN_IN
        set(value) {
            // Skips unchanged values, so the default SIGN_IN never rewrites the label; the
            // inflated layout's own text stays until style first changes.
            if (field != value) {
                field = value
                findViewById<TextView>(R.id.text_google_auth).text = if (value == Style.SIGN_IN) {
                    context.resources.getString(R.string.auth_button_google_sign_in)
                } else {
                    context.resources.getString(R.string.auth_button_google_sign_up)
                }
            }
        }

    constructor(context: Context) : super(context) {
        setUpView()
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        setUpView()
    }

    constructor(context: Context, attributes: AttributeSet, defStyle: Int) : super(context, attributes, defStyle) {
        setUpView()
    }

    private fun setUpView() {
        inflate(R.layout.auth_google_button, true)
        setBackgroundColor(context.getColorCompat(R.color.button_secondary))
        TypedValue().apply {
            // The true argument resolves references, so resourceId names the drawable itself.
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, this, true)
            foreground = context.getDrawableCompat(this.resourceId)
        }
        // The same pixel offset is applied to all four sides.
        context.resources.getDimensionPixelOffset(R.dimen.auth_google_button_padding).let {
            setPadding(it, it, it, it)
        }
    }
}
