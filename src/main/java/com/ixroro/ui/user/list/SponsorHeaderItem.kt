/*
 * Shows a sponsor section header by writing the header string from its data into the text_date
 * view; nothing else is bound.
 */
package com.ixroro.ui.user.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R

class SponsorHeaderItem(
    rootView: View
) : RecyclerView.ViewHolder(rootView) {

    fun bindData(data: UserListItemData.SponsorHeaderItemData) {
        itemView.findViewById<TextView>(R.id.text_date).text = data.header
    }
}
