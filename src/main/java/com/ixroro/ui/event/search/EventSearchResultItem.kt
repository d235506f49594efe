/*
 * Binds one search result row. It loads the first thumbnail's URL with rounded corners, or hides
 * the image when there is none, then fills in the title and date range and subscribes to throttled
 * clicks on the row container. The subscription is kept in clickDisposable and passed to the
 * adapter's shared composite, so the next bind can remove the old one before making a new one.
 */
package com.ixroro.ui.event.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.ixroro.R
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.throttleClicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import timber.log.Timber

class EventSearchResultItem(
    rootView: View,
    private val disposables: CompositeDisposable,
    private val clickAction: ((actionData: EventSearchViewData) -> Unit)? = null
): RecyclerView.ViewHolder(rootView) {
    /**
     * The click subscription from the previous bind, or null before the first bind.
     */
    private var clickDisposable: Disposable? = null

    fun bindData(data: EventSearchViewData) {

        // Only the first thumbnail is used. An empty list gives null, which the blank check below
        // handles like a blank URL.
        val url = data.thumbnails.firstOrNull()?.url

        if(!url.isNullOrBlank()) {
            // recycled holders may have hidden the image for an earlier item
            itemView.findViewById<ImageView>(R.id.image_event).visibility = View.VISIBLE
            Glide.with(itemView.context)
                .load(url)
                .transform(RoundedCorners(itemView.context.resources.getDimensionPixelOffset(R.dimen.event_search_avatar_corner_radius)))
                .into(itemView.findViewById<ImageView>(R.id.image_event))
        } else {
            Timber.d("thumbnail image at position $adapterPosition is empty")
            itemView.findViewById<ImageView>(R.id.image_event).visibility = View.GONE
        }

        itemView.findViewById<TextView>(R.id.text_name).text = data.title
        itemView.findViewById<TextView>(R.id.text_dates).text = data.dateRange


        // Clicks are observed on the main thread, so clickAction can touch views directly. Each bind
        // replaces this row's subscription in the shared composite.
        clickDisposable?.let { disposables.remove(it) }
        val disposable = itemView.findViewById<ConstraintLayout>(R.id.event_container)
            .throttleClicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Captures this bind's data, so a click reports the item most recently bound to
                // this holder.
                clickAction?.invoke(data)
            }
        disposables.plus(disposable)
        clickDisposable = disposable

    }
}
