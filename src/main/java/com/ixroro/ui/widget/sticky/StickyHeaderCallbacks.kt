/*
 * Lets the sticky header decoration ask its adapter which rows are headers and what title to pin.
 */
package com.ixroro.ui.widget.sticky

/**
 * Supplied by an adapter whose rows can be pinned as a header by [StickyHeaderDividerItem].
 */
interface StickyHeaderCallbacks {
    fun isHeader(firstVisibleItemPosition: Int, itemPosition: Int): Boolean

    fun headerTitle(itemPosition: Int): String
}
