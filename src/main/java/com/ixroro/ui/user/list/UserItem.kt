/*
 * Binds one user row: avatar, name, a details line from position and company, a booth label for
 * exhibitors, and a click that reports the bound Person. bindData runs the setup steps in turn.
 * Each step sets its views to a definite state, overwriting leftovers from an earlier bind of a
 * recycled row.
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
import com.ixroro.models.user.UserType
import com.ixroro.ui.widget.CircleOutlineProvider
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.getInitials
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class UserItem(
    private val disposables: CompositeDisposable,
    private val clickAction: ((Person) -> Unit)? = null,
    rootView: View
) : RecyclerView.ViewHolder(rootView) {

    /**
     * Subscription from the latest bind; null until the first bind, then removed and replaced on
     * each rebind.
     */
    private var clickDisposable: Disposable? = null

    fun bindData(data: UserListItemData.UserItemData) {
        val person = data.person

        setUpAvatar(person)
        setUpName(person.name)
        setUpDetails(person)
        setUpBooth(person)
        setUpClicks(person)
    }

    private fun setUpAvatar(person: Person) {
        itemView.findViewById<ImageView>(R.id.image_avatar).apply {
            outlineProvider = CircleOutlineProvider()
            clipToOutline = true
        }
        // Blank or whitespace-only URLs fall back to initials on a light gray fill.
        if (person.avatarUrl.isBlank()) {
            itemView.findViewById<TextView>(R.id.text_initials).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.text_initials).text = person.name.getInitials()
            // Cancels a Glide load still pending from a previous bind so it cannot overwrite the
            // initials.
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
    }

    private fun setUpName(name: String) {
        itemView.findViewById<TextView>(R.id.text_name).text = name
    }

    private fun setUpDetails(person: Person) {
        // Reset to visible first because an earlier bind may have hidden the view.
        itemView.findViewById<TextView>(R.id.text_details).visibility = View.VISIBLE
        // With position "Designer" and company "Studio" the text is "Designer, Studio"; with both
        // blank the line is hidden; with only one set, that one is shown alone.
        if (person.position.isNotBlank() && person.company.isNotBlank()) {
            itemView.findViewById<TextView>(R.id.text_details).text = "${person.position}, ${person.company}"
        } else if (!person.position.isNotBlank() && !person.company.isNotBlank()) {
            itemView.findViewById<TextView>(R.id.text_details).visibility = View.GONE
        } else {
            // Exactly one value is non-blank here, so a blank company picks position, otherwise
            // company.
            val singleValue = if (person.company.isBlank()) person.position
            else person.company
            itemView.findViewById<TextView>(R.id.text_details).text = singleValue
        }
    }

    private fun setUpBooth(person: Person) {
        // Merges the role lists of every entry in roles into one set and checks it for the
        // exhibitor role.
        val hasExhibitorRole = person.roles.map { it.roles }
            .flatten()
            .toSet()
            .contains(UserType.Exhibitor.role)
        // A booth is shown only for exhibitors with a non-blank booth, so booth "12" gives "Booth:
        // 12"; every other case hides the label.
        if (hasExhibitorRole && person.booth.isNotBlank()) {
            itemView.findViewById<TextView>(R.id.text_booth).text = "Booth: ${person.booth}"
            itemView.findViewById<TextView>(R.id.text_booth).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.text_booth).visibility = View.GONE
        }
    }

    private fun setUpClicks(person: Person) {
        itemView.findViewById<ConstraintLayout>(R.id.user_container).isClickable = true
        itemView.findViewById<ConstraintLayout>(R.id.user_container).isEnabled = true
        // Removing the previous subscription before adding the new one leaves a single live click
        // handler per row, tied to the current person.
        clickDisposable?.let { disposables.remove(it) }
        disposables + itemView.findViewById<ConstraintLayout>(R.id.user_container).throttleClicks().subscribe {
            clickAction?.invoke(person)
        }.also { clickDisposable = it }
    }
}
