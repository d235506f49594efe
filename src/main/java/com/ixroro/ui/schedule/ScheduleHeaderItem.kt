/*
 * Shows one date header row of the schedule list by putting the header's preformatted display date
 * into its text_date view.
 */
package com.ixroro.ui.schedule

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixroro.R

class ScheduleHeaderItem(rootView: View) : RecyclerView.ViewHolder(rootView) {
    fun bindData(data: ScheduleItemData.ScheduleHeaderData) {
        val textView = itemView.findViewById<TextView>(R.id.text_date)
        textView.text = data.displayDate
    }
}
