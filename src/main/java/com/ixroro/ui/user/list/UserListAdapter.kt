/*
 * Renders UserListItemData as three kinds of rows: attendees, sponsor headers and plain users.
 * getItemViewType maps each item's subtype to an int, and onCreateViewHolder and onBindViewHolder
 * branch on that same int. This is why the unchecked casts there match. Row holders share the
 * adapter's CompositeDisposable and click callback, and the disposable is cleared when the adapter
 * leaves its RecyclerView.
 */
package com.ixroro.ui.user.list

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixroro.R
import com.ixroro.models.user.Person
import com.ixroro.utils.extensions.inflate

import io.reactivex.disposables.CompositeDisposable

class UserListAdapter(
    private val clickAction: ((Person) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data = listOf<UserListItemData>()

    private val disposables = CompositeDisposable()

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        // clear, unlike dispose, leaves the composite usable if the adapter is attached again.
        disposables.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> {
            // Attendee rows take the click action before the disposable, and UserItem takes them
            // in the opposite order.
            AttendeeItem(
                clickAction,
                disposables,
                parent.inflate(R.layout.attendee_row)
            )
        }
        1 -> {
            SponsorHeaderItem(parent.inflate(R.layout.session_header_row))
        }
        else -> {
            UserItem(
                disposables,
                clickAction,
                parent.inflate(R.layout.user_row)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A type-0 item is always AttendeeItemData, so the casts hold as long as this stays in
        // step with getItemViewType.
        when (getItemViewType(position)) {
            0 -> {
                (holder as AttendeeItem).bindData(data[position] as UserListItemData.AttendeeItemData)
            }
            1 -> {
                (holder as SponsorHeaderItem).bindData(data[position] as UserListItemData.SponsorHeaderItemData)
            }
            else -> (holder as UserItem).bindData(data[position] as UserListItemData.UserItemData)
        }
    }

    override fun getItemCount() = data.size

    // View types: 0 = attendee row, 1 = sponsor header, 2 = user row
    override fun getItemViewType(position: Int) = when (data[position]) {
        is UserListItemData.AttendeeItemData -> 0
        is UserListItemData.SponsorHeaderItemData -> 1
        else -> 2
    }

    /**
     * The list is replaced by reference, and notifyDataSetChanged rebinds every row.
     */
    fun setData(data: List<UserListItemData>) {

        this.data = data

        notifyDataSetChanged()

    }

}
