/*
 * Adapts a list of items into event rows for a RecyclerView, passing an optional click action and
 * one shared CompositeDisposable to each row. Its diff callback treats no two items as the same,
 * so each submitted list redraws every row.
 */
package com.ixroro.ui.event.discovery

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.ixroro.R
import com.ixroro.models.event.EventSearchItem
import com.ixroro.utils.extensions.inflate

import io.reactivex.disposables.CompositeDisposable

class EventDiscoveryAdapter(
    private val eventClickAction: ((EventSearchItem) -> Unit)? = null
) : ListAdapter<Any, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any>() {
    /**
     * Returning false in both checks makes DiffUtil report every old item removed and every new
     * one inserted, so no row is updated in place.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return false
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return false
    }
}) {
    // Shared by all rows; clear on detach ends their subscriptions but leaves the container usable
    // if the adapter is attached again.
    private val disposables = CompositeDisposable()

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        disposables.clear()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Default view type: every item is an event row
            0 -> {
                EventDiscoveryRow(
                    parent.inflate(R.layout.event_discovery_row),
                    disposables,
                    eventClickAction
                )
            }
            else -> {
                super.createViewHolder(parent, viewType)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EventDiscoveryRow -> {
                // Items must be EventSearchItem; any other type fails this cast.
                holder.bindData(getItem(position) as EventSearchItem)
            }
        }
    }
}
