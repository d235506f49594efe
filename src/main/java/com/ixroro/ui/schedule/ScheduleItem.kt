/*
 * Binds one session row of the schedule. bindData unpacks the row data and turns the session's
 * colour string into a background colour. From that colour's luminance it picks a readable text
 * colour and a matching session-type label drawable. It then hands these to private setUp helpers,
 * each of which looks up one view in itemView. A click on the row passes the bound session to the
 * optional clickAction.
 */
package com.ixroro.ui.schedule

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.ixroro.R
import com.ixroro.models.session.Session
import com.ixroro.models.session.SessionType
import com.ixroro.utils.Logger
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.setOrHide

/**
 * When clickAction is null, the row still gets a click listener, but invoking it does nothing.
 */
class ScheduleItem(
    private val clickAction: ((session: Session) -> Unit)? = null, rootView: View
) : RecyclerView.ViewHolder(rootView) {
    fun bindData(data: ScheduleItemData.ScheduleData) {
        // Destructuring goes by component position, and capacity and roles are both Strings. If
        // the components of ScheduleData were reordered, these two could swap without a compile
        // error. The fourth component is not used here.
        val (session, capacity, roles, _, displayTime, canUserAttend) = data

        // The row colour is derived once, and the text colour and label background both come from
        // it so they stay legible against the row.
        val labelBackgroundColor = toColor(session.colorString)
        val labelTextColor = toTextColor(labelBackgroundColor)
        val labelBackground = toLabelBackground(labelBackgroundColor)

        setUpTimeText(displayTime, labelTextColor)
        setUpTitleText(session.name, labelTextColor)
        setUpLocationText(session.venue, labelTextColor)
        setUpIsPinned(session.isPinned)
        // The check icon shows only when the session is attended, the user can attend, and the
        // session is not pinned. A pinned session therefore shows the pin icon instead of the
        // check.
        setUpIsAttending(session.isAttending && canUserAttend && !session.isPinned)
        setUpSessionType(session.eventTypes, labelBackground)
        setUpCapacityLabel(capacity)
        setUpRoles(roles, labelTextColor)
        setUpBackground(labelBackgroundColor)
        setUpClicks(session)
    }

    private fun setUpBackground(color: Int) {
        itemView.findViewById<ConstraintLayout>(R.id.session_item).setBackgroundColor(color)
        // An alpha of 153 out of 255 is about 60% opacity, so the time strip is a lighter tint of
        // the row colour.
        itemView.findViewById<TextView>(R.id.text_time)
            .setBackgroundColor(ColorUtils.setAlphaComponent(color, 153))
    }

    private fun setUpTimeText(displayTime: String, labelTextColor: Int) = with(
        itemView.findViewById<TextView>(R.id.text_time)
    ) {
        text = displayTime
        setTextColor(labelTextColor)
    }

    private fun setUpTitleText(title: String, labelTextColor: Int) = with(
        itemView.findViewById<TextView>(R.id.text_title)
    ) {
        text = title
        setTextColor(labelTextColor)
    }

    private fun setUpLocationText(loc: String, labelTextColor: Int) = with(
        itemView.findViewById<TextView>(R.id.text_location)
    ) {
        setOrHide(loc)
        setTextColor(labelTextColor)
    }

    private fun setUpIsPinned(isPinned: Boolean) = with(
        itemView.findViewById<ImageView>(R.id.icon_pinned)
    ) {
        visibility = if (isPinned) View.VISIBLE else View.GONE
    }

    private fun setUpIsAttending(isAttending: Boolean) {
        itemView.findViewById<ImageView>(R.id.icon_attending_check).visibility =
            if (isAttending) View.VISIBLE
            else View.GONE
    }

    private fun setUpSessionType(sessionTypes: List<SessionType>, labelBackground: Drawable) {
        itemView.findViewById<TextView>(R.id.text_session_type).apply {
            background = labelBackground
            // Only the first session type is shown, and an empty list passes an empty string to
            // setOrHide.
            setOrHide(sessionTypes.firstOrNull()?.value ?: "")
        }
    }

    private fun setUpCapacityLabel(capacity: String) {
        itemView.findViewById<TextView>(R.id.text_capacity_status).setOrHide(capacity)
    }

    private fun setUpRoles(roles: String, textColor: Int) {
        itemView.findViewById<TextView>(R.id.text_speakers).apply {
            setTextColor(textColor)
            setOrHide(roles)
        }
    }

    private fun setUpClicks(session: Session) {
        // A new listener is set on every bind and replaces the old one, so a recycled holder
        // reports the session it most recently bound.
        itemView.findViewById<ConstraintLayout>(R.id.session_item).setOnClickListener {
            clickAction?.invoke(session)
        }
    }

    @ColorInt
    private fun toColor(input: String): Int {
        // If the string cannot be parsed, the error is logged and 0 is returned, which is fully
        // transparent. Its luminance is 0, so the row gets white text and the light label
        // background.
        return try {
            Color.parseColor(input)
        } catch (e: Exception) {
            Logger.logError(e)
            0
        }
    }

    @ColorInt
    private fun toTextColor(input: Int): Int {
        // A luminance above 0.25 selects black text. For example, white (luminance 1.0) gets black
        // text and pure blue (about 0.07) gets white text.
        return if (ColorUtils.calculateLuminance(input) > 0.25)
            itemView.context.getColorCompat(R.color.black)
        else
            itemView.context.getColorCompat(R.color.white)
    }

    private fun toLabelBackground(input: Int): Drawable {
        // This uses the same threshold as toTextColor, so the dark label background always pairs
        // with black text and the light one with white.
        return if (ColorUtils.calculateLuminance(input) > 0.25)
            itemView.context.getDrawable(R.drawable.session_type_label_background_dark)!!
        else
            itemView.context.getDrawable(R.drawable.session_type_label_background_light)!!
    }
}
