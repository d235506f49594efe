/*
 * An item decoration that, after the rows are drawn, paints one header view over the top of the
 * list, and only when the callbacks report that the first visible row is a header; its date text
 * comes from headerTitle for that row's adapter position.
 */
package com.ixroro.ui.widget.sticky

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R

/**
 * Draws the header of the first visible row pinned at the top of the list.
 */
class StickyHeaderDividerItem(private val callbacks: StickyHeaderCallbacks) : RecyclerView.ItemDecoration() {

    private var headerView: View? = null

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        // Child 0 is the topmost attached view, so its adapter position stands for the first
        // visible row; an empty list returns here.
        val firstVisible = parent.getChildAt(0)?.let { parent.getChildAdapterPosition(it) } ?: return
        if (firstVisible == RecyclerView.NO_POSITION || !callbacks.isHeader(firstVisible, firstVisible)) return

        // Inflated on the first frame that needs it and reused after that, so each frame only
        // rebinds the text.
        val header = headerView
            ?: LayoutInflater.from(parent.context).inflate(R.layout.session_header_row, parent, false)
                .also { headerView = it }
        header.findViewById<TextView>(R.id.text_date).text = callbacks.headerTitle(firstVisible)
        // Measured at the list's full width with unbounded height, so the row keeps its natural
        // height, then laid out at the origin so it covers the top of the canvas.
        header.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        header.draw(canvas)
    }
}
