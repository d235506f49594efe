/*
 * A ConstraintLayout that asks for window insets to be dispatched again each time it is attached
 * to a window. A view added after insets were first handed out still gets them then, and so do its
 * children.
 */
package com.ixroro.ui.widget

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

class ConstraintLayoutWithInsets :
    ConstraintLayout {

    constructor(context: Context) :
            super(context)

    constructor(context: Context, attributes: AttributeSet?) :
            super(context, attributes)

    constructor(context: Context, attributes: AttributeSet?, defStyle: Int) :
            super(context, attributes, defStyle)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Ask for the window insets again once attached.
        ViewCompat.requestApplyInsets(this)
    }
}
