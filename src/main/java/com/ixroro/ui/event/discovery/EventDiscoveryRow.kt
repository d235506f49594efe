/*
 * Binds one event to a recycled list row: the first thumbnail image, the title, the date range and
 * a throttled click handler. Click subscriptions are kept in a CompositeDisposable owned by the
 * caller, and each bind removes the row's previous subscription before adding a new one.
 */
package com.ixroro.ui.event.discovery

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixroro.R
import com.ixroro.models.event.EventSearchItem
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class EventDiscoveryRow(
  rootView: View,
  private val disposables: CompositeDisposable,
  private val clickAction: ((EventSearchItem) -> Unit)? = null
) : RecyclerView.ViewHolder(rootView) {

  /**
   * Holds the subscription from the latest bind so the next bind can take it out of disposables.
   */
  private var clickDisposable: Disposable? = null

  fun bindData(data: EventSearchItem) {
    // If there are no thumbnails this is null, and Glide is given a null url.
    val thumbnail = data.thumbnails.firstOrNull()
    setUpImage(thumbnail?.url)

    itemView.findViewById<TextView>(R.id.text_event_name).text = data.title
    itemView.findViewById<TextView>(R.id.text_event_dates).text = data.dateRange

    observeClicks(data)
  }

  // Private

  private fun setUpImage(url: String?) {
    Glide.with(itemView.context)
      .load(url)
      .into(itemView.findViewById<ImageView>(R.id.image_event_logo))
  }

  private fun observeClicks(data: EventSearchItem) {
    // Each bind replaces this row's subscription in the shared disposables.
    clickDisposable?.let { disposables.remove(it) }
    disposables + itemView.throttleClicks().subscribe {
      // With no clickAction, clicks are still observed but nothing happens.
      clickAction?.invoke(data)
    }.also { clickDisposable = it }
  }
}
