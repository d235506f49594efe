/*
 * Holds one schedule page: a nested vertical session list with sticky headers, plus a no-result
 * header and message. When the data is empty, the header and message are shown instead of the
 * list. The constructor wires the nested adapter and decoration once. bindData then swaps the rows
 * in, and goToSession smooth-scrolls the nested list to a given row.
 */
package com.ixroro.ui.schedule.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R
import com.ixroro.models.session.Session
import com.ixroro.ui.schedule.ScheduleItemAdapter
import com.ixroro.ui.schedule.ScheduleItemData
import com.ixroro.ui.widget.sticky.StickyHeaderCallbacks
import com.ixroro.ui.widget.sticky.StickyHeaderDividerItem

internal class ScheduleListViewHolder(rootView: View, private val clickAction: ((Session) -> Unit)? = null) :
    RecyclerView.ViewHolder(rootView) {

    /**
     * Created on first use and reused for every goToSession call on this holder.
     */
    private val smoothScroller: LinearSmoothScroller by lazy { LinearSmoothScroller(rootView.context) }

    init {
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.list_sessions)
        recyclerView.adapter = ScheduleItemAdapter(clickAction)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        // The nested adapter must also implement StickyHeaderCallbacks, or this cast throws when
        // the holder is built.
        val stickyHeaderCallback = recyclerView.adapter as StickyHeaderCallbacks
        recyclerView.addItemDecoration(StickyHeaderDividerItem(stickyHeaderCallback))
    }

    fun bindData(data: List<ScheduleItemData>, emptyMessage: Int) {
        itemView.findViewById<TextView>(R.id.text_no_result_header).visibility =
            if (data.isEmpty()) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(R.id.text_no_result_message).visibility =
            if (data.isEmpty()) View.VISIBLE else View.GONE
        itemView.findViewById<RecyclerView>(R.id.list_sessions).visibility =
            if (data.isEmpty()) View.GONE else View.VISIBLE
        val recyclerAdapter = itemView.findViewById<RecyclerView>(R.id.list_sessions).adapter as? ScheduleItemAdapter
        recyclerAdapter?.submitList(data)
        // The message text is set on every bind, so the same holder can switch between the two
        // pages' empty messages.
        itemView.findViewById<TextView>(R.id.text_no_result_message).setText(emptyMessage)
    }

    fun goToSession(sessionData: ScheduleItemData) {
        val recyclerAdapter = itemView.findViewById<RecyclerView>(R.id.list_sessions).adapter as? ScheduleItemAdapter
        if (recyclerAdapter != null) {
            var position = recyclerAdapter.findPositionOfItem(sessionData)
            val totalItems = recyclerAdapter.getItemCount()
            // Out-of-range results are clamped: a negative position such as -1 becomes 0, and one
            // above the item count becomes the last index.
            if (position < 0 || position > totalItems)
                position = if (position < totalItems) 0 else totalItems - 1
            smoothScroller.setTargetPosition(position)
            itemView.findViewById<RecyclerView>(R.id.list_sessions).layoutManager?.startSmoothScroll(smoothScroller)
        }
    }

}
