/*
 * Fills one notification row with its display time, title and body, looking the three TextViews up
 * on every bind instead of keeping references to them.
 */
package com.ixroro.ui.notification

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R

class NotificationItem(rootView: View) : RecyclerView.ViewHolder(rootView) {

    fun bindData(data: NotificationViewModel.NotificationData) {
        itemView.findViewById<TextView>(R.id.date).text = data.displayTime
        itemView.findViewById<TextView>(R.id.title).text = data.notification.title
        itemView.findViewById<TextView>(R.id.notification).text = data.notification.body
    }
}
