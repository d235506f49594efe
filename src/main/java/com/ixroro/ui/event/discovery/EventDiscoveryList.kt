/*
 * Shows one event discovery section as a title, an optional subtitle and a horizontally scrolling
 * event list. Setting data fills both texts, then rebuilds the list's layout manager and adapter
 * for the section's row count before it submits the events. Event clicks go to the callback along
 * with the section's current order.
 */
package com.ixroro.ui.event.discovery

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixroro.R
import com.ixroro.models.event.EventDiscoverySection
import com.ixroro.models.event.EventSearchItem
import com.ixroro.utils.extensions.inflate
import kotlinx.android.synthetic.main.event_discovery_list_view.view.*

class EventDiscoveryList : ConstraintLayout {

  // Assigned only by the constructor that takes a callback, and called from the adapter's click
  // lambda.
  private lateinit var eventClickAction: (EventSearchItem, Int) -> Unit

  var data: EventDiscoverySection? = null
    set(value) {
      // An equal section returns early, so the current adapter, layout manager and texts stay as
      // they are.
      if (field == value) return
      field = value
      title = value?.title ?: ""
      subtitle = value?.subtitle ?: ""

      // The field already holds the new value here, so data and value are the same. A null section
      // gives 1 row, which means a linear list.
      setUpList(data?.rows ?: 1)
      (list_events.adapter as? EventDiscoveryAdapter)?.submitList(value?.events)
    }

  constructor(context: Context, eventClickAction: (EventSearchItem, Int) -> Unit) : super(context) {
    inflate(R.layout.event_discovery_list_view, true)
    this.eventClickAction = eventClickAction
  }

  constructor(context: Context, attributes: AttributeSet?) : super(context, attributes) {
    inflate(R.layout.event_discovery_list_view, true)
  }

  constructor(context: Context, attributes: AttributeSet?, defStyle: Int) : super(context, attributes, defStyle) {
    inflate(R.layout.event_discovery_list_view, true)
  }

  var title: String
    get() = text_title.text.toString()
    set(value) {
      // Skipping equal text avoids resetting the view's text when nothing changed.
      if (title == value) return
      text_title.text = value
    }

  var subtitle: String
    get() = text_subtitle.text.toString()
    set(value) {
      // Visibility is set before the equality check, so an empty subtitle is hidden even when the
      // text is unchanged.
      text_subtitle.isVisible = value.isNotEmpty()

      if (subtitle == value) return
      text_subtitle.text = value
    }

  // Private

  private fun setUpList(numberOfRows: Int) {
    // For example, 3 rows gives a horizontal grid with a span count of 3, while 1, 0 or a negative
    // count gives a single horizontal line.
    list_events.layoutManager = if (numberOfRows > 1) {
      GridLayoutManager(list_events.context, numberOfRows, GridLayoutManager.HORIZONTAL, false)
    } else {
      LinearLayoutManager(list_events.context, LinearLayoutManager.HORIZONTAL, false)
    }

    // A new adapter is made on every call, so the submitList that follows starts from an empty
    // adapter. Clicks read the section order at click time and fall back to 0.
    list_events.adapter = EventDiscoveryAdapter { eventData ->
      eventClickAction(eventData, data?.order ?: 0)
    }
  }
}
