/*
 * Shows event search results in a RecyclerView as one flat list in which each EventSearchViewData
 * becomes either a header row or a result row. getItemViewType maps isHeader to view type 0
 * (header) or 1 (result). onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * casts it by the same type, so the three methods must keep the same numbering.
 */
package com.ixroro.ui.event.search

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R
import com.ixroro.utils.extensions.inflate
import io.reactivex.disposables.CompositeDisposable

/**
 * Adapter that displays event search results, grouped under header rows.
 */
class EventSearchAdapter(private val clickAction: ((actionData: EventSearchViewData) -> Unit)): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var data: List<EventSearchViewData> = emptyList()
    /**
     * Shared by every result holder for its click subscriptions, and disposed when the adapter is
     * detached from its RecyclerView.
     */
    private val disposables = CompositeDisposable()

    fun setData(data: List<EventSearchViewData>) {
        this.data = data
        // Replaces the whole list and redraws every row, with no diffing.
        notifyDataSetChanged()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        disposables.dispose()
        super.onDetachedFromRecyclerView(recyclerView)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> EventSearchHeaderItem(
                parent.inflate(R.layout.session_header_row)
            )

            else -> EventSearchResultItem(
                parent.inflate(R.layout.event_search_row), disposables, clickAction
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> (holder as EventSearchHeaderItem).bindData(data[position].title)
            1 -> (holder as EventSearchResultItem).bindData(data[position])
            else -> {
            }


        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (data[position].isHeader) {
            0
        } else {
            1
        }

    }
}
