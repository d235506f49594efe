/*
 * Shows a title, three rating icons and an optional message field, and tracks which single rating
 * the user picked. Each constructor inflates the layout into itself, pads it, registers click
 * listeners on the three icons and then applies the small-icon variant. The variant decides the
 * icon size, whether the message field shows and whether the icons react to taps. A tap goes
 * through toggleSelectedFeedbackRatingType, which redraws all three icons and writes
 * selectedRatingType. That setter calls the same toggle back, and its equality check ends the
 * exchange.
 */
package com.ixroro.ui.feedback

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.ixroro.R
import com.ixroro.models.survey.FeedbackRatingType
import com.ixroro.utils.extensions.inflate
import com.ixroro.utils.extensions.setTextIfChanged

import kotlinx.android.synthetic.main.feedback_view.view.*

/** Composite view that presents a user with options to provide feedback. */
class FeedbackView : ConstraintLayout {

    // All three constructors do the same setup in the same order. Listeners are registered before
    // variant is assigned because setOnClickListener marks a view clickable, and the later
    // setUpAllowInteraction call is what turns that off again for the small variant.
    constructor(context: Context) : super(context) {
        inflate(R.layout.feedback_view, attachToRoot = true)

        setUpParent()
        observePositiveFeedbackClicks()
        observeNeutralFeedbackClicks()
        observeNegativeFeedbackClicks()

        // start with a sensible default
        variant = FeedbackViewVariant.SMALL_ICONS_NO_MESSAGE
    }

    // Same setup and order as the one-argument constructor; a change there needs the same change
    // here.
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        inflate(R.layout.feedback_view, attachToRoot = true)

        setUpParent()
        observePositiveFeedbackClicks()
        observeNeutralFeedbackClicks()
        observeNegativeFeedbackClicks()

        // start with a sensible default
        variant = FeedbackViewVariant.SMALL_ICONS_NO_MESSAGE
    }

    // Same setup and order as the one-argument constructor; a change there needs the same change
    // here.
    constructor(context: Context, attributes: AttributeSet, defStyle: Int) : super(
        context,
        attributes,
        defStyle
    ) {
        inflate(R.layout.feedback_view, attachToRoot = true)

        setUpParent()
        observePositiveFeedbackClicks()
        observeNeutralFeedbackClicks()
        observeNegativeFeedbackClicks()

        // start with a sensible default
        variant = FeedbackViewVariant.SMALL_ICONS_NO_MESSAGE
    }


    /** The title to display at the top of the feedback dialog. */
    var title: String
        get() = text_feedback_title.text.toString()
        set(value) {
            text_feedback_title.text = value
        }


    /** The icon that the user marked as selected, or [FeedbackRatingType.NONE]. */
    var selectedRatingType: FeedbackRatingType = FeedbackRatingType.NONE
        set(value) {
            // The equality check also stops the recursion: toggleSelectedFeedbackRatingType
            // assigns this property again, and that second call returns here because field already
            // holds the value. The initial NONE is stored without running this setter, so the
            // icons keep their layout drawables until a rating is set.
            if (field == value) return

            field = value
            // Example: with NONE stored, assigning NO stores NO, draws NO as selected and YES and
            // NEUTRAL as unselected, and the toggle's own assignment of NO then returns at the
            // check above.
            toggleSelectedFeedbackRatingType(value)
        }


    /** Optional message to accompany user feedback. */
    var message: String
        get() = input_feedback_message.text.toString()
        set(value) {
            input_feedback_message.setTextIfChanged(value)
        }

    /** Hint that is to be displayed on top of the [message] input field. */
    var messageHint: String
        get() = input_feedback_message.hint.toString()
        set(value) {
            input_feedback_message.hint = value
        }

    /** Whether or not the view should display the input area to enter an optional message. */
    var showMessageInput: Boolean
        get() = input_feedback_message.visibility == View.VISIBLE
        set(value) {
            // GONE rather than INVISIBLE, so the hidden field takes no space. A later variant
            // change sets this visibility again and overrides what was set here.
            input_feedback_message.visibility = if (value) View.VISIBLE else View.GONE
        }


    /** The current variant that is used to present the view. */
    var variant: FeedbackViewVariant? = null
        set(value) {
            // Returns before any setup when the variant is unchanged, so reassigning the current
            // variant does not reset the message field's visibility, the icon sizes or the tap
            // handling.
            if (field == value) return

            // Layout work runs before the field is stored. Once a variant is set, assigning null
            // reaches the !! and throws, and the old variant stays stored.
            setUpViewVariant(value!!)
            field = value
        }


    // region Internal

    private fun setUpParent() {
        // The same pixel padding, taken from default_margin, goes on all four sides.
        val padding = context.resources.getDimensionPixelOffset(R.dimen.default_margin)
        setPadding(padding, padding, padding, padding)
    }

    private fun setUpViewVariant(variant: FeedbackViewVariant) {
        // Each branch sets the message field's visibility and also yields the icon edge length.
        // Large icons get a dimension in pixels, and small icons get WRAP_CONTENT so they size to
        // their content.
        val iconSize = when (variant) {
            FeedbackViewVariant.LARGE_ICONS_WITH_MESSAGE -> {
                input_feedback_message.visibility = View.VISIBLE
                context.resources.getDimensionPixelOffset(R.dimen.feedback_icons_large)
            }
            FeedbackViewVariant.SMALL_ICONS_NO_MESSAGE -> {
                input_feedback_message.visibility = View.GONE
                ConstraintSet.WRAP_CONTENT
            }
        }

        ConstraintSet().apply {
            // Cloning copies the constraints this layout already has, so only the icon widths and
            // heights below change and the rest of the XML layout stays as it is.
            clone(this@FeedbackView)

            // Width and height get the same value, so each icon stays square when a pixel size is
            // used.
            constrainWidth(R.id.icon_feedback_yes, iconSize)
            constrainHeight(R.id.icon_feedback_yes, iconSize)

            constrainWidth(R.id.icon_feedback_neutral, iconSize)
            constrainHeight(R.id.icon_feedback_neutral, iconSize)

            constrainWidth(R.id.icon_feedback_no, iconSize)
            constrainHeight(R.id.icon_feedback_no, iconSize)

            this@FeedbackView.setConstraintSet(this)
        }

        // Runs on every variant change, so switching variants also resets whether the icons accept
        // taps.
        setUpAllowInteraction(variant)
    }

    // Sets clickable and focusable together on all three icons. With the small variant the icons
    // are not clickable, so the listeners from the constructors do not fire.
    private fun setUpAllowInteraction(variant: FeedbackViewVariant) {
        // only allow input when using large icons with an option to attach a message
        val allowInteraction = variant == FeedbackViewVariant.LARGE_ICONS_WITH_MESSAGE

        icon_feedback_yes.run {
            this.isClickable = allowInteraction
            this.isFocusable = allowInteraction
        }
        icon_feedback_neutral.run {
            this.isClickable = allowInteraction
            this.isFocusable = allowInteraction
        }
        icon_feedback_no.run {
            this.isClickable = allowInteraction
            this.isFocusable = allowInteraction
        }
    }

    // endregion


    // region Interaction (toggling feedback review options)

    private fun observePositiveFeedbackClicks() {
        // Each listener passes a fixed rating, so tapping an icon that is already selected draws
        // it as selected again and does not clear the rating.
        icon_feedback_yes.setOnClickListener {
            toggleSelectedFeedbackRatingType(FeedbackRatingType.YES)
        }
    }

    private fun observeNeutralFeedbackClicks() {
        icon_feedback_neutral.setOnClickListener {
            toggleSelectedFeedbackRatingType(FeedbackRatingType.NEUTRAL)
        }
    }

    private fun observeNegativeFeedbackClicks() {
        icon_feedback_no.setOnClickListener {
            toggleSelectedFeedbackRatingType(FeedbackRatingType.NO)
        }
    }

    // Draws exactly one icon as selected and the other two as unselected, or all three as
    // unselected for NONE, and then stores the rating.
    private fun toggleSelectedFeedbackRatingType(selectedFeedbackRatingType: FeedbackRatingType) {
        when (selectedFeedbackRatingType) {
            FeedbackRatingType.YES -> {
                setSelected(feedbackRatingType = FeedbackRatingType.YES)
                setUnselected(feedbackRatingType = FeedbackRatingType.NEUTRAL)
                setUnselected(feedbackRatingType = FeedbackRatingType.NO)
            }
            FeedbackRatingType.NEUTRAL -> {
                setSelected(feedbackRatingType = FeedbackRatingType.NEUTRAL)
                setUnselected(feedbackRatingType = FeedbackRatingType.YES)
                setUnselected(feedbackRatingType = FeedbackRatingType.NO)
            }
            FeedbackRatingType.NO -> {
                setSelected(feedbackRatingType = FeedbackRatingType.NO)
                setUnselected(feedbackRatingType = FeedbackRatingType.YES)
                setUnselected(feedbackRatingType = FeedbackRatingType.NEUTRAL)
            }
            FeedbackRatingType.NONE -> {
                setUnselected(feedbackRatingType = FeedbackRatingType.NO)
                setUnselected(feedbackRatingType = FeedbackRatingType.NEUTRAL)
                setUnselected(feedbackRatingType = FeedbackRatingType.YES)
            }
        }

        // When called from the selectedRatingType setter, this assignment finds the same value and
        // returns. When called from a click, it runs the setter, which calls this method once more
        // before the check stops it.
        selectedRatingType = selectedFeedbackRatingType
    }

    // Maps each rating to the selected drawable of its own icon.
    private fun setSelected(feedbackRatingType: FeedbackRatingType) {
        when (feedbackRatingType) {
            FeedbackRatingType.YES -> {
                icon_feedback_yes.setImageResource(R.drawable.ic_survey_yes_selected)
            }
            FeedbackRatingType.NEUTRAL -> {
                icon_feedback_neutral.setImageResource(R.drawable.ic_survey_neutral_selected)
            }
            FeedbackRatingType.NO -> {
                icon_feedback_no.setImageResource(R.drawable.ic_survey_no_selected)
            }
            else -> {
                icon_feedback_yes.setImageResource(R.drawable.ic_survey_yes_selected)
            }
        }
    }

    // Counterpart to setSelected that restores the plain drawable of the given icon.
    private fun setUnselected(feedbackRatingType: FeedbackRatingType) {
        when (feedbackRatingType) {
            FeedbackRatingType.YES -> {
                icon_feedback_yes.setImageResource(R.drawable.ic_survey_yes)
            }
            FeedbackRatingType.NEUTRAL -> {
                icon_feedback_neutral.setImageResource(R.drawable.ic_survey_neutral)
            }
            FeedbackRatingType.NO -> {
                icon_feedback_no.setImageResource(R.drawable.ic_survey_no)
            }
            else -> {
                icon_feedback_yes.setImageResource(R.drawable.ic_survey_yes)
            }
        }
    }

    // endregion

}
