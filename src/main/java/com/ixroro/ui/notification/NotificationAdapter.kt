/*
 * Feeds a RecyclerView from a list of NotificationData, inflating notification_row for each holder
 * and handing the binding of each row to NotificationItem.
 */
package com.ixroro.ui.notification

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R
import com.ixroro.utils.extensions.inflate

class NotificationAdapter : RecyclerView.Adapter<NotificationItem>() {

    private var data: List<NotificationViewModel.NotificationData> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            NotificationItem(parent.inflate(R.layout.notification_row))

    override fun onBindViewHolder(holder: NotificationItem, position: Int) =
            holder.bindData(data[position])

    override fun getItemCount() = data.size

    /**
     * Replaces the whole list and redraws every row, because no per-item change is worked out.
     */
    fun setData(data: List<NotificationViewModel.NotificationData>) {
        this.data = data
        notifyDataSetChanged()
    }
}
