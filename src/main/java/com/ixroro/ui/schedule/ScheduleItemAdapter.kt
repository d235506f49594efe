/*
 * Feeds a RecyclerView a mixed list of banner, date-header and session rows. A DiffUtil callback
 * lets ListAdapter work out what changed between submitted lists. getItemViewType maps each item's
 * subtype to a type constant, and onCreateViewHolder and onBindViewHolder switch on that same
 * constant to build and fill the matching holder. The StickyHeaderCallbacks overrides reuse the
 * view type to report which position acts as a header and what date it displays.
 */
package com.ixroro.ui.schedule

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.ixroro.R
import com.ixroro.models.session.Session
import com.ixroro.ui.widget.sticky.StickyHeaderCallbacks
import com.ixroro.utils.extensions.inflate

class ScheduleItemAdapter(
    private val clickAction: ((session: Session) -> Unit)? = null
) : ListAdapter<ScheduleItemData, RecyclerView.ViewHolder>(object :
    DiffUtil.ItemCallback<ScheduleItemData>() {
    /**
     * Identity is decided per kind, and items of different kinds never match.
     */
    override fun areItemsTheSame(
        oldItem: ScheduleItemData, newItem: ScheduleItemData
    ) = when (oldItem) {
        is ScheduleItemData.ScheduleBannerData -> {
            // Banners match on the event id of their config, so two banners whose configs are both
            // null count as the same item.
            newItem is ScheduleItemData.ScheduleBannerData && oldItem.config?.eventId == newItem.config?.eventId
        }
        is ScheduleItemData.ScheduleHeaderData -> {
            newItem is ScheduleItemData.ScheduleHeaderData && oldItem.displayDate == newItem.displayDate
        }
        is ScheduleItemData.ScheduleData -> {
            newItem is ScheduleItemData.ScheduleData && oldItem.session.id == newItem.session.id
        }
    }

    /**
     * Only session rows are compared for equality. Banners and headers always report changed
     * contents, so they are rebound whenever they survive a diff.
     */
    override fun areContentsTheSame(oldItem: ScheduleItemData, newItem: ScheduleItemData): Boolean {
        return oldItem is ScheduleItemData.ScheduleData
        && newItem is ScheduleItemData.ScheduleData
        && oldItem == newItem
    }
}), StickyHeaderCallbacks {
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than banner or header, including unexpected ones, gets a session row
        // holder.
        return when (viewType) {

            TYPE_BANNER -> ScheduleBannerItem(parent.inflate(R.layout.schedule_banner_row))
            TYPE_HEADER -> ScheduleHeaderItem(parent.inflate(R.layout.session_header_row))
            TYPE_SCHEDULE_ITEM -> ScheduleItem(
                clickAction,
                parent.inflate(R.layout.session_row)
            )
            else -> ScheduleItem(
                clickAction,
                parent.inflate(R.layout.session_row)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts depend on getItemViewType and getItem agreeing. Anything that is not a banner
        // or header is treated as ScheduleData.
        when (getItemViewType(position)) {
            TYPE_BANNER -> (holder as ScheduleBannerItem).bindData(
                getItem(position) as ScheduleItemData.ScheduleBannerData
            )
            TYPE_HEADER -> (holder as ScheduleHeaderItem).bindData(
                getItem(position) as ScheduleItemData.ScheduleHeaderData
            )
            else -> (holder as ScheduleItem).bindData(
                getItem(position) as ScheduleItemData.ScheduleData
            )
        }
    }

    // A negative position, such as RecyclerView.NO_POSITION (-1), returns -1 without calling
    // getItem.
    override fun getItemViewType(position: Int) =
        if (position < 0) -1
        else when (getItem(position)) {
            is ScheduleItemData.ScheduleBannerData -> TYPE_BANNER
            is ScheduleItemData.ScheduleHeaderData -> TYPE_HEADER
            else -> TYPE_SCHEDULE_ITEM
        }

    // A banner never counts as a header. A header or session row counts only when it is the first
    // visible position, so the sticky header stays while scrolling through sessions.
    override fun isHeader(firstVisibleItemPosition: Int, itemPosition: Int): Boolean =
        firstVisibleItemPosition == itemPosition &&
                (getItemViewType(itemPosition) == TYPE_HEADER || getItemViewType(itemPosition) == TYPE_SCHEDULE_ITEM)

    // Session rows supply their own displayDate, so the title stays correct after the section
    // header scrolls away. Banners yield an empty string.
    override fun headerTitle(itemPosition: Int): String =
        when (getItemViewType(itemPosition)) {
            TYPE_HEADER -> (getItem(itemPosition) as ScheduleItemData.ScheduleHeaderData).displayDate
            TYPE_SCHEDULE_ITEM -> (getItem(itemPosition) as ScheduleItemData.ScheduleData).displayDate
            else -> ""
        }

    // indexOf compares by equality and returns -1 when the item is not in the current list.
    fun findPositionOfItem(itemData: ScheduleItemData) = currentList.indexOf(
        itemData
    )

    // These values must stay distinct, and -1 must stay unused because getItemViewType returns it
    // for negative positions.
    private companion object {
        const val TYPE_BANNER = 0
        const val TYPE_HEADER = 1
        const val TYPE_SCHEDULE_ITEM = 2
    }
}
