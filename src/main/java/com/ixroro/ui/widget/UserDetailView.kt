/*
 * Shows one person's detail card: a round avatar or initials, then name, details, address and
 * booth. Each constructor inflates user_details_view into this view and clips the avatar to a
 * circle. The properties write straight into child views looked up by id, with no cached
 * references. The text properties hide their view when the value is blank. The avatar and initials
 * setters override each other, so the last non-blank one set decides what the circle shows.
 */
package com.ixroro.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.ixroro.R
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.inflate

class UserDetailView : ConstraintLayout {

    /**
     * All three constructors repeat the same setup: inflate user_details_view into this view, then
     * clip image_avatar to the outline from CircleOutlineProvider. Any change to the setup has to
     * be made in all three.
     */
    constructor(context: Context) :
            super(context) {
                inflate(
                    R.layout.user_details_view,
                    attachToRoot = true
                )
                findViewById<ImageView>(R.id.image_avatar).apply {
                    outlineProvider = CircleOutlineProvider()
                    clipToOutline = true
                }
            }

    constructor(context: Context, attributes: AttributeSet?) :
            super(context, attributes) {
                inflate(
                    R.layout.user_details_view,
                    attachToRoot = true
                )
                findViewById<ImageView>(R.id.image_avatar).apply {
                    outlineProvider = CircleOutlineProvider()
                    clipToOutline = true
                }
            }

    constructor(context: Context, attributes: AttributeSet?, defStyle: Int) :
            super(context, attributes, defStyle) {
                inflate(
                    R.layout.user_details_view,
                    attachToRoot = true
                )
                findViewById<ImageView>(R.id.image_avatar).apply {
                    outlineProvider = CircleOutlineProvider()
                    clipToOutline = true
                }
            }

    /**
     * The URL is stored even when blank, so the getter returns the last value set, not what
     * image_avatar currently shows.
     */
    var avatarUrl = ""
        set(value) {
            field = value
            // A blank URL leaves the views untouched, so an initials fallback set earlier stays on
            // screen.
            if (value.isBlank()) return
            Glide.with(this)
                .load(value)
                .into(findViewById(R.id.image_avatar))
            // A non-blank URL switches the circle to the picture: the avatar is shown and the
            // initials are hidden.
            findViewById<ImageView>(R.id.image_avatar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_initials).visibility = View.GONE
        }

    /**
     * The getter reads the text back from text_initials; there is no backing field.
     */
    var userInitials: String
        get() = findViewById<TextView>(R.id.text_initials).text.toString()
        set(value) {
            if (value.isBlank()) return
            findViewById<TextView>(R.id.text_initials).apply {
                text = value
                visibility = View.VISIBLE
            }
            // Initials replace the picture. The avatar view stays visible with no drawable and a
            // light gray background behind the initials. For example, setting avatarUrl and then
            // userInitials = "AB" leaves AB on gray.
            findViewById<ImageView>(R.id.image_avatar).apply {
                setImageDrawable(null)
                setBackgroundColor(context.getColorCompat(R.color.light_gray))
            }
        }

    /**
     * name, details, address and booth share one pattern. The setter writes the text, and a blank
     * value such as "" or "  " sets the view to GONE so it takes no space. The getter reads the
     * text back from the view.
     */
    var name: String
        get() = findViewById<TextView>(R.id.text_name).text.toString()
        set(value) {
            findViewById<TextView>(R.id.text_name).apply {
                text = value
                visibility = if (value.isBlank()) View.GONE else View.VISIBLE
            }
        }

    var details: String
        get() = findViewById<TextView>(R.id.text_details).text.toString()
        set(value) {
            findViewById<TextView>(R.id.text_details).apply {
                text = value
                visibility = if (value.isBlank()) View.GONE else View.VISIBLE
            }
        }

    var address: String
        get() = findViewById<TextView>(R.id.text_address).text.toString()
        set(value) {
            findViewById<TextView>(R.id.text_address).apply {
                text = value
                visibility = if (value.isBlank()) View.GONE else View.VISIBLE
            }
        }

    var booth: String
        get() = findViewById<TextView>(R.id.text_booth).text.toString()
        set(value) {
            findViewById<TextView>(R.id.text_booth).apply {
                text = value
                visibility = if (value.isBlank()) View.GONE else View.VISIBLE
            }
        }
}
