/*
 * Binds the schedule list's banner row: when the config has a banner URL, Glide loads it into the
 * banner image and the event name is hidden; otherwise the config title is shown as text instead.
 */
package com.ixroro.ui.schedule

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixroro.R

class ScheduleBannerItem(rootView: View) : RecyclerView.ViewHolder(rootView) {
    fun bindData(data: ScheduleItemData.ScheduleBannerData) {
        val config = data.config

        val bannerUrl = config?.bannerUrl
        // A null config gives a null URL, so it falls to the title branch too.
        if (!bannerUrl.isNullOrBlank()) {
            Glide.with(itemView.context)
                .load(bannerUrl)
                .into(itemView.findViewById<ImageView>(R.id.banner))
            itemView.findViewById<ImageView>(R.id.banner).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.event_name).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.event_name).text = config?.title
            itemView.findViewById<ImageView>(R.id.banner).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.event_name).visibility = View.VISIBLE
        }
    }
}
