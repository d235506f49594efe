/*
 * Shows attendee cells and person rows from one list, which DiffUtil diffs on each update. Each
 * holder receives the click callback for its kind, which may be null, and a CompositeDisposable
 * shared by all holders that is cleared when the adapter leaves its RecyclerView.
 */
package com.ixroro.ui.session

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R
import com.ixroro.models.user.Person
import com.ixroro.ui.user.list.AttendeeItem
import com.ixroro.ui.user.list.UserItem
import com.ixroro.ui.user.list.UserListItemData
import com.ixroro.utils.extensions.inflate
import io.reactivex.disposables.CompositeDisposable

/**
 * Attendee cells go to [mainItemClicks], person rows to [roleClicks].
 */
class SessionPersonsAdapter(
    private val mainItemClicks: ((Person) -> Unit)? = null,
    private val roleClicks: ((Person) -> Unit)? = null
) : ListAdapter<UserListItemData, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<UserListItemData>() {
    /**
     * Both checks use equals, so an item whose contents change counts as a different item:
     * DiffUtil removes the old row and inserts a new one instead of rebinding it in place.
     */
    override fun areItemsTheSame(oldItem: UserListItemData, newItem: UserListItemData) = oldItem == newItem

    override fun areContentsTheSame(oldItem: UserListItemData, newItem: UserListItemData) = oldItem == newItem
}) {

    private val disposables = CompositeDisposable()

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // clear, not dispose, leaves the composite usable if the adapter is attached again.
        disposables.clear()
    }

    // Items that are not attendee data must be UserItemData, because onBindViewHolder casts them.
    override fun getItemViewType(position: Int) = if (getItem(position) is UserListItemData.AttendeeItemData) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) AttendeeItem(mainItemClicks, disposables, parent.inflate(R.layout.attendee_row))
        else UserItem(disposables, roleClicks, parent.inflate(R.layout.user_row))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AttendeeItem -> holder.bindData(getItem(position) as UserListItemData.AttendeeItemData)
            is UserItem -> holder.bindData(getItem(position) as UserListItemData.UserItemData)
        }
    }
}
