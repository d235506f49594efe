/*
 * Clips a view to an oval matching its bounds.
 */
package com.ixroro.ui.widget

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * A circular outline filling the view; use with clipToOutline.
 */
class CircleOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // A non-square view gets an ellipse rather than a circle: a 100 by 60 view gets a 100 by
        // 60 oval.
        outline.setOval(0, 0, view.width, view.height)
    }
}
