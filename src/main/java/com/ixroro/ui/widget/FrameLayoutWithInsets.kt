package com.ixroro.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

import androidx.core.view.children

/**
 * Every child receives the same incoming insets, so a child that consumes them does not hide them
 * from its siblings. This layout applies no inset padding itself.
 */
class FrameLayoutWithInsets : FrameLayout {

    constructor(context: Context) :
            super(context)

    constructor(context: Context, attributes: AttributeSet?) :
            super(context, attributes)

    constructor(context: Context, attributes: AttributeSet?, defStyle: Int) :
            super(context, attributes, defStyle)

    /**
     * Disallow dispatched default behaviors so you can control insets manually.
     */
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // Pass to all children.
        children.forEach { child ->
            child.dispatchApplyWindowInsets(insets)
        }

        // The insets are returned unconsumed.
        return insets
    }
}
