/*
 * Selects one of two layouts for the feedback view.
 */
package com.ixroro.ui.feedback

enum class FeedbackViewVariant {
    LARGE_ICONS_WITH_MESSAGE,
    SMALL_ICONS_NO_MESSAGE
}
