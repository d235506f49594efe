/*
 * Binds one attendee row: a circular avatar that shows either a Glide-loaded image or the person's
 * initials on a gray fill, and a container click that reports the bound Person. Views are looked
 * up from itemView on each bind. The click subscription lives in a CompositeDisposable supplied by
 * the creator, so bindData can run again whenever the row is recycled.
 */
package com.ixroro.ui.user.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixroro.R
import com.ixroro.models.user.Person
import com.ixroro.ui.widget.CircleOutlineProvider
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.getInitials
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class AttendeeItem(
    private val clickAction: ((Person) -> Unit)? = null,
    private val disposables: CompositeDisposable,
    rootView: View
) : RecyclerView.ViewHolder(rootView) {

    /**
     * Subscription from the latest bind, kept so the next bind can take it out of the shared
     * container; null until the first bind.
     */
    private var clickDisposable: Disposable? = null

    fun bindData(data: UserListItemData.AttendeeItemData) {
        val person = data.person
        itemView.findViewById<ImageView>(R.id.image_avatar).apply {
            outlineProvider = CircleOutlineProvider()
            clipToOutline = true
        }
        // isBlank also treats an all-whitespace URL as missing, so such a person gets initials
        // instead of a load attempt.
        if (person.avatarUrl.isBlank()) {
            itemView.findViewById<TextView>(R.id.text_initials).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.text_initials).text = person.name.getInitials()
            // Clearing cancels any Glide request still running from an earlier bind of this
            // recycled view, so a late image cannot land over the initials.
            Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.image_avatar))
            itemView.findViewById<ImageView>(R.id.image_avatar).setImageDrawable(null)
            itemView.findViewById<ImageView>(R.id.image_avatar)
                .setBackgroundColor(itemView.context.getColorCompat(R.color.light_gray))
        } else {
            itemView.findViewById<TextView>(R.id.text_initials).visibility = View.GONE
            Glide.with(itemView.context)
                .load(person.avatarUrl)
                .into(itemView.findViewById<ImageView>(R.id.image_avatar))
        }

        // Each bind replaces this row's click subscription in the shared container, so it is
        // disposed along with the rest. With no clickAction, a click does nothing.
        clickDisposable?.let { disposables.remove(it) }
        disposables + itemView.findViewById<ConstraintLayout>(R.id.attendee_container).throttleClicks().subscribe {
            clickAction?.invoke(person)
        }.also { clickDisposable = it }
    }
}
