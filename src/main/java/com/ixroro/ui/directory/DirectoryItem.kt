/*
 * Binds one directory row: a name, an icon chosen by user type, and a tap handler that passes the
 * row's data to the adapter's callback. Click subscriptions go into the adapter's shared
 * composite, and each holder tracks its own so that rebinding a recycled row swaps rather than
 * stacks them.
 */
package com.ixroro.ui.directory

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ixroro.R
import com.ixroro.models.user.UserType
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.throttleClicks

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class DirectoryItem(
    private val disposables: CompositeDisposable,
    private val clickAction: ((DirectoryViewModel.DirectoryItemData) -> Unit)?,
    rootView: View
) : RecyclerView.ViewHolder(rootView) {
    /**
     * CompositeDisposable.remove also disposes, so removing this on rebind stops the old
     * subscription from firing with the previous row's data.
     */
    private var clickDisposable: Disposable? = null

    fun bindData(data: DirectoryViewModel.DirectoryItemData){
        setUpName(data)
        setUpImage(data)
        observeClicks(data)
    }

    private fun setUpName(data: DirectoryViewModel.DirectoryItemData){
        itemView.findViewById<TextView>(R.id.item_name).text = data.nameText
    }

    private fun setUpImage(data: DirectoryViewModel.DirectoryItemData){
        // Speaker, Sponsor and Attendee each get their own icon; any other user type falls back to
        // ic_other.
        val imageResId =
            when (data.userType) {
                UserType.Speaker -> R.drawable.ic_speakers
                UserType.Sponsor -> R.drawable.ic_sponsors
                UserType.Attendee -> R.drawable.ic_attendees
                else -> R.drawable.ic_other
            }

        itemView.findViewById<ImageView>(R.id.directory_image).setImageResource(imageResId)
    }

    private fun observeClicks(data: DirectoryViewModel.DirectoryItemData){
        // Each bind replaces this row's subscription in the shared composite.
        clickDisposable?.let { disposables.remove(it) }
        disposables.plus(itemView.findViewById<ConstraintLayout>(R.id.container)
            .throttleClicks()
            .subscribe {
                // A null clickAction makes taps on the row do nothing.
                clickAction?.let{
                    it.invoke(data)
                }
            }.also { clickDisposable = it })
    }
}
