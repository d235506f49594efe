package com.ixroro.ui.filter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.ixroro.R
import com.ixroro.models.filter.FilterData
import com.ixroro.ui.widget.CircleOutlineProvider
import com.ixroro.utils.Logger
import com.ixroro.utils.extensions.inflate

class FilterToggleGroupRow : ConstraintLayout {

    var data: FilterData.FilterToggleGroupData.FilterToggleGroupOptionData? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.name).apply {
                text = value?.name
            }

            findViewById<SwitchMaterial>(R.id.toggle).apply {
                // Setting isChecked does not fire the click listener, so binding never changes
                // isEnabled.
                isChecked = field?.isEnabled == true
            }

            // The listeners capture this data instance; assigning new data replaces them.
            data?.let { observeClicks(it) }
        }
    var color: String = ""
        set(value) {
            field = value
            setUpColor(value)
        }

    /**
     * Each constructor inflates the row layout into this view, so the setters can find their child
     * views straight after construction.
     */
    constructor(context: Context): super(context) { this.inflate(R.layout.filter_toggle_row, true) }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) { this.inflate(R.layout.filter_toggle_row, true) }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) { this.inflate(R.layout.filter_toggle_row, true) }

    private fun setUpColor(colorString: String) {
        /* Only take action if we have a color to work with */
        if (colorString.isNotBlank()) {

            /* Falls back to 0 when the supplied string is not a valid color */
            var colorInt: Int

            /* Ensure the supplied color string is a valid color */
            try {
                colorInt = Color.parseColor(colorString)
            } catch (exception: Exception) {
                Logger.logError(exception)
                // A color int of 0 is fully transparent, so an unparsable string shows an empty
                // circle while the error is still logged.
                colorInt = 0
            }

            findViewById<ImageView>(R.id.icon_color).apply {
                setBackgroundColor(colorInt)
                visibility = View.VISIBLE
                outlineProvider = CircleOutlineProvider()
                clipToOutline = true
            }

        /* This field was supplied to signify no color is required */
        } else {

            /* Hide color view */
            findViewById<ImageView>(R.id.icon_color).visibility = View.GONE

            /* Alter margins to shift to the left */
            findViewById<TextView>(R.id.name).apply {
                // Reassigning layoutParams requests a new layout, so the margin change takes
                // effect.
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    marginStart = 0
                }
            }
        }
    }

    /**
     * Observe possible click events, alter toggle data as required.
     *
     * @param data - the view data to change
     */
    private fun observeClicks(data: FilterData.FilterToggleGroupData.FilterToggleGroupOptionData) {
        // Flips the model rather than reading isChecked. The setter made both equal, and each
        // click toggles both, so they stay in step.
        findViewById<SwitchMaterial>(R.id.toggle).setOnClickListener { data.isEnabled = !data.isEnabled }
        // Forwarding to performClick runs the switch's own listener, so a tap anywhere flips the
        // data exactly once and the switch animates.
        findViewById<ConstraintLayout>(R.id.toggle_container).setOnClickListener { findViewById<SwitchMaterial>(R.id.toggle).performClick() }
    }

}
