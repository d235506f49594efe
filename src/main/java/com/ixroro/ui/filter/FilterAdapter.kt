/*
 * Shows FilterData items in a RecyclerView, with one row layout for each FilterData subtype.
 * getItemViewType maps each item's subtype to a view type constant, and onCreateViewHolder
 * inflates the matching row. onBindViewHolder then casts the holder back to that row class to bind
 * it. Lists passed to submitList are diffed by id for identity and by equality within the same
 * subtype for content.
 */
package com.ixroro.ui.filter

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.ixroro.R
import com.ixroro.models.filter.FilterData
import com.ixroro.utils.extensions.inflate

class FilterAdapter : ListAdapter<FilterData, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<FilterData>() {
        /**
         * Identity is the filter id alone, so a row whose value changes but keeps its id is
         * updated in place instead of being removed and inserted.
         */
        override fun areItemsTheSame(oldItem: FilterData, newItem: FilterData): Boolean =
            oldItem.id == newItem.id

        /**
         * Contents match only when both items are the same subtype and equal. An id whose item
         * switches subtype counts as changed content.
         */
        override fun areContentsTheSame(oldItem: FilterData, newItem: FilterData): Boolean =
            when (oldItem) {
                is FilterData.FilterDropdownData -> when (newItem) {
                    is FilterData.FilterDropdownData -> {
                        oldItem == newItem
                    }
                    else -> false
                }
                is FilterData.FilterToggleGroupData -> when (newItem) {
                    is FilterData.FilterToggleGroupData -> {
                        oldItem == newItem
                    }
                    else -> false
                }
            }

    }
) {

    companion object {
        /**
         * The two values only need to differ, because they link getItemViewType to
         * onCreateViewHolder.
         */
        private const val VIEW_TYPE_DROPDOWN = 1
        private const val VIEW_TYPE_TOGGLE_GROUP = 2
    }

    // region Create/Bind

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_DROPDOWN -> FilterSpinnerRow(
                parent.inflate(
                    R.layout.filter_spinner_row
                )
            )
            VIEW_TYPE_TOGGLE_GROUP -> FilterToggleGroup(
                parent.inflate(
                    R.layout.filter_toggle_group_row
                )
            )
            else -> super.createViewHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because getItemViewType gives each subtype its own view type. For
        // example, a toggle group item's holder was created as FilterToggleGroup from
        // filter_toggle_group_row.
        when (val data = getItem(position)) {
            is FilterData.FilterDropdownData -> (holder as FilterSpinnerRow).bindData(data = data)
            is FilterData.FilterToggleGroupData -> (holder as FilterToggleGroup).bindData(data = data)
        }
    }

    // There is no else branch, so a new FilterData subtype will not compile here until it gets a
    // view type.
    override fun getItemViewType(position: Int): Int =
        when (getItem(position)) {
            is FilterData.FilterDropdownData -> VIEW_TYPE_DROPDOWN
            is FilterData.FilterToggleGroupData -> VIEW_TYPE_TOGGLE_GROUP
        }

    // endregion

}
