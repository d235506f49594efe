/*
 * Holds a header row, writing the given title into its text_date view on each bind.
 */
package com.ixroro.ui.event.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R

class EventSearchHeaderItem(rootView: View): RecyclerView.ViewHolder(rootView) {
    fun bindData(title: String) {
        itemView.findViewById<TextView>(R.id.text_date).text = title
    }
}
