/*
 * Shows the details screen for one session. The activity reads a session id from its launch
 * intent, passes it to SessionDetailsViewModel, and then renders whatever the view model's streams
 * emit and sends user clicks back to it. Each view-model stream is observed on the main thread,
 * and every subscription goes to one CompositeDisposable that onDestroy disposes. Navigation
 * requests from the view model, such as map, web view, share, attendee list and event search,
 * become startActivity calls here. Role lists are built as dynamic rows keyed by their header
 * text, and the feedback dialog and its view are created lazily and then reused.
 */
package com.ixroro.ui.session

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.appType
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.models.File
import com.ixroro.models.media.VideoStreamData
import com.ixroro.models.survey.FeedbackRatingType
import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.ui.feedback.FeedbackView
import com.ixroro.ui.feedback.FeedbackViewVariant
import com.ixroro.ui.session.SessionDetailsViewModel.BottomActionState
import com.ixroro.ui.user.list.UserListItemData
import com.ixroro.ui.widget.CircleOutlineProvider
import com.ixroro.ui.widget.ImageHelper
import com.ixroro.utils.Logger
import com.ixroro.utils.extensions.canResolveActivity
import com.ixroro.utils.extensions.dpToPx
import com.ixroro.utils.extensions.fromHtml
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.getDrawableCompat
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showLongToast
import com.ixroro.utils.extensions.throttleClicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class SessionDetailsActivity : BaseDaggerActivity() {
    companion object {
        /**
         * The key shared by getIntent and onCreate. If the two stop matching, onCreate reads null
         * and passes an empty id to the view model.
         */
        private const val SESSION_ID_KEY = "SessionId"

        /**
         * Callers start this screen through this intent so that onCreate finds the session id
         * under SESSION_ID_KEY.
         */
        fun getIntent(context: Context, sessionId: String): Intent =
            Intent(context, SessionDetailsActivity::class.java).apply {
                putExtra(SESSION_ID_KEY, sessionId)
            }
    }

    /**
     * Used once in onCreate to obtain the activity-scoped view model. ViewModelProvider returns
     * the same instance across configuration changes.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Used only to turn the media URL into a screen-width-sized URL before Glide loads it.
     */
    @Inject
    lateinit var imageHelper: ImageHelper

    private lateinit var viewModel: SessionDetailsViewModel
    /**
     * Created on the first feedback emission and reused afterwards. The same instance becomes the
     * content of feedbackDialog, so later emissions update a dialog that is already built.
     */
    private var feedbackDialogView: FeedbackView? = null
    /**
     * Built on the first tap of the inline feedback view and reused after that. onDestroy
     * dismisses it so the dialog's window does not outlive the activity.
     */
    private var feedbackDialog: AlertDialog? = null
    /**
     * Collects the view-model subscriptions and view click subscriptions passed to
     * disposables.plus. They are disposed together in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds the current video-stream click subscription so that a later ShowVideoStream emission
     * can remove it before binding the new url.
     */
    private var videoStreamClicks: Disposable? = null

    override val analyticsScreen: Screens = Screens.SessionDetails

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any observe call, because each of them reads viewModel. It is a lateinit
        // property and would throw if read first.
        viewModel = ViewModelProvider(this, viewModelFactory).get(SessionDetailsViewModel::class.java)
        // Inflates the layout before the set-up and observe methods run, since all of them look up
        // views with findViewById.
        setContentView(R.layout.session_details_activity)

        // The set-up calls attach layout managers and adapters before any observer runs. The
        // observers cast the adapters with as?, so data arriving before an adapter exists would be
        // silently dropped.
        setUpDescriptionView()
        setUpTypeView()
        setUpFilterList()
        setUpFileList()
        setUpAttendeeList()
        setUpFeedbackView()
        observeBottomActionState()
        observeIsAttending()
        observeHeaderData()
        observeCapacityStatusData()
        observeDateTimeData()
        observeLocationData()
        observeVideoStreamData()
        observeEvaluationLabel()
        observeDescription()
        observeRolesData()
        observeTypeData()
        observeFilterItemData()
        observeMediaUrl()
        observeFiles()
        observeAttendeeData()
        observeSurvey()
        observeShowLoading()
        observeMessageEvents()
        observeShowAuthScreenEvents()
        observeShowMapScreenEvents()
        observeShowWebViewScreenEvents()
        observeShowShareEvents()
        observeShowAttendeeEvents()
        observeNavigateToEventSearchEvents()
        observeRegistrationRequiredEvents()
        observeShareButtonClicks()
        observeAddressClicks()
        observeEvaluationFormClicks()
        observeReserveButtonClicks()
        observeFeedbackViewClicks()
        observeSignUpButtonClicks()
        observeSignInButtonClicks()

        // A missing extras bundle or key becomes an empty string through orEmpty instead of null.
        val sessionId = intent.extras?.getString(SESSION_ID_KEY).orEmpty()
        // Called only after every observer is subscribed, so the views are already wired when the
        // view model starts producing data for this id.
        viewModel.supplyData(sessionId)
    }

    override fun onDestroy() {
        // findViewById returns the first list_roles in the hierarchy, so this clears the adapter
        // of only one role row, not every dynamically added row.
        findViewById<RecyclerView>(R.id.list_roles)?.adapter = null
        findViewById<RecyclerView>(R.id.list_files)?.adapter = null
        // Disposed before super.onDestroy, so no later emission or click can reach views of the
        // destroyed activity.
        disposables.dispose()
        feedbackDialog?.dismiss()
        super.onDestroy()
    }

    private fun setUpDescriptionView() {
        // Lets links in the HTML description set by observeDescription respond to taps.
        findViewById<TextView>(R.id.text_session_description).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setUpTypeView() {
        // The circular outline plus clipping makes the square type-color background set in
        // observeTypeData show as a circle.
        findViewById<ImageView>(R.id.session_type_color).apply {
            outlineProvider = CircleOutlineProvider()
            clipToOutline = true
        }
    }

    private fun setUpFilterList() {
        findViewById<RecyclerView>(R.id.list_filters).apply {
            // Filter items fill a vertical grid with a fixed two columns.
            layoutManager = GridLayoutManager(this@SessionDetailsActivity, 2, RecyclerView.VERTICAL, false)
            adapter = SessionTypeAdapter()
        }
    }

    private fun setUpFileList() {
        findViewById<RecyclerView>(R.id.list_files).apply {
            layoutManager = LinearLayoutManager(this@SessionDetailsActivity, RecyclerView.VERTICAL, false)
            // File rows forward their clicks to handleFileItemClicks, which tries to open the
            // file's path with an external viewer.
            adapter = SessionFileAdapter(itemClicks = ::handleFileItemClicks)
        }
    }

    private fun setUpAttendeeList() {
        findViewById<TextView>(R.id.text_session_attendee).text = getString(R.string.header_attendees)

        findViewById<RecyclerView>(R.id.list_attendees).apply {
            // The column count is computed once, when the list is set up, from the screen width at
            // that moment.
            layoutManager = GridLayoutManager(this@SessionDetailsActivity, getAttendeesGridColumnCount())
            // Taps on an attendee cell go to handleAttendeeItemClicks, which ignores the tapped
            // person. Role taps open that person's details through handleUserItemClicks.
            adapter = SessionPersonsAdapter(
                mainItemClicks = ::handleAttendeeItemClicks,
                roleClicks = ::handleUserItemClicks
            )
        }
    }

    private fun setUpFeedbackView() {
        // The inline view uses the compact variant with no message. The dialog copy is switched to
        // the large variant in observeSurvey.
        findViewById<FeedbackView>(R.id.feedback_view).variant = FeedbackViewVariant.SMALL_ICONS_NO_MESSAGE
    }

    private fun observeBottomActionState() {
        viewModel.observeBottomActionData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each handled state shows exactly one of the three bottom containers and hides
                // the other two. Any other state leaves every container as it was.
                when (it.state) {
                    // When the session is pinned, the whole logged-in container is hidden.
                    BottomActionState.LOGGED_IN -> {
                        findViewById<ConstraintLayout>(R.id.auth_container).visibility =
                            if (it.isPinned) View.GONE else View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.auth_container_with_feedback).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.unauthed_container).visibility = View.GONE
                    }
                    // When pinned, only the add/remove button inside the feedback container is
                    // hidden, so the container itself stays visible.
                    BottomActionState.LOGGED_IN_WITH_FEEDBACK -> {
                        findViewById<ConstraintLayout>(R.id.auth_container).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.auth_container_with_feedback).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.unauthed_container).visibility = View.GONE
                        findViewById<Button>(R.id.button_sign_in_authed).visibility =
                            if (it.isPinned) View.GONE else View.VISIBLE
                    }
                    // When pinned, only the explanatory text is hidden, so the sign-up and sign-in
                    // buttons stay visible.
                    BottomActionState.NOT_LOGGED_IN -> {
                        findViewById<ConstraintLayout>(R.id.auth_container).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.auth_container_with_feedback).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.unauthed_container).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.text_auth_description).visibility =
                            if (it.isPinned) View.GONE else View.VISIBLE
                    }
                    else -> {
                        // no-op
                    }
                }
            }
            .let { disposables.plus(it) }
    }

    private fun observeIsAttending() {
        viewModel.observeIsAttending()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Both buttons get the same label because observeReserveButtonClicks merges their
                // clicks into one add/remove handler.
                if (it) {
                    findViewById<Button>(R.id.button_reserve_action).setText(R.string.button_remove_from_sched)
                    findViewById<Button>(R.id.button_sign_in_authed).setText(R.string.button_remove_from_sched)
                } else {
                    findViewById<Button>(R.id.button_reserve_action).setText(R.string.button_add)
                    findViewById<Button>(R.id.button_sign_in_authed).setText(R.string.button_add)
                }
            }
            .let { disposables.plus(it) }
    }

    private fun observeHeaderData() {
        viewModel.observeHeaderData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // An unparseable color comes back as Color.TRANSPARENT.
                // ColorUtils.calculateLuminance reads only the RGB channels, so transparent counts
                // as 0 and takes the dark branch with white text.
                val sessionColor = parseColorString(it.sessionColorString)
                // Luminance runs from 0 to 1. White at 1.0 is above 0.25, so the title turns
                // black. Pure red at about 0.21 is below the threshold, so the title stays white.
                val isLightColor: Boolean = ColorUtils.calculateLuminance(sessionColor) > 0.25
                val textColor = if (isLightColor) {
                    getColorCompat(R.color.black)
                } else {
                    getColorCompat(R.color.white)
                }
                // The contrast is inverted for the type label too: a light session color gets the
                // dark label background, and a dark one gets the light background.
                val typeBackground = if (isLightColor) {
                    getDrawableCompat(R.drawable.session_type_label_background_dark)
                } else {
                    getDrawableCompat(R.drawable.session_type_label_background_light)
                }

                findViewById<Toolbar>(R.id.toolbar_session_details).setBackgroundColor(sessionColor)
                // An alpha of 153 out of 255 is 60% opacity. For example, 0xFF2196F3 becomes
                // 0x992196F3.
                findViewById<ConstraintLayout>(R.id.share_container)
                    .setBackgroundColor(ColorUtils.setAlphaComponent(sessionColor, 153))

                findViewById<TextView>(R.id.text_session_title).text = it.title
                findViewById<TextView>(R.id.text_session_title).setTextColor(textColor)

                findViewById<ImageView>(R.id.icon_pinned).visibility =
                    if (it.isPinned) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.text_header_session_type).apply {
                    text = it.headerType
                    background = typeBackground
                    // A blank header type hides the label but still stores the text and
                    // background.
                    isVisible = it.headerType.isNotBlank()
                }
            }
            .let { disposables.plus(it) }
    }

    private fun observeCapacityStatusData() {
        viewModel.observeCapacityStatusData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<TextView>(R.id.text_capacity_status).apply {
                    // Visibility follows the show flag alone, so a non-empty displayText can still
                    // be hidden.
                    text = it.displayText
                    visibility = if (it.show) View.VISIBLE else View.GONE
                }
            }
            .let { disposables.plus(it) }
    }

    private fun observeDateTimeData() {
        viewModel.observeDateTimeData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<TextView>(R.id.text_session_date).text = it.displayDate
                findViewById<TextView>(R.id.text_session_time).text = it.displayTime
            }
            .let { disposables.plus(it) }
    }

    private fun observeLocationData() {
        viewModel.observeLocationData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The venue is always shown. Only the address line, which is also the tap target
                // for the map, hides when blank.
                findViewById<TextView>(R.id.text_session_location).text = it.venue
                findViewById<TextView>(R.id.text_session_address).apply {
                    text = it.address
                    visibility = if (it.address.isNotBlank()) View.VISIBLE else View.GONE
                }
            }
            .let { disposables.plus(it) }
    }

    private fun observeVideoStreamData() {
        viewModel.observeVideoStreamData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                // Each state shows at most one of the button and the message. NoVideoStream hides
                // both.
                when (it) {
                    is VideoStreamData.NoVideoStream -> {
                        findViewById<MaterialButton>(R.id.button_video_stream).isVisible = false
                        findViewById<TextView>(R.id.text_video_stream_message).isVisible = false
                    }

                    is VideoStreamData.ShowVideoStream -> {
                        findViewById<MaterialButton>(R.id.button_video_stream).isVisible = true
                        // Rebinds the click handler on every ShowVideoStream emission, so the
                        // button opens the url from the latest emission.
                        observeVideoStreamButtonClicks(it.url)
                        findViewById<TextView>(R.id.text_video_stream_message).isVisible = false
                    }

                    is VideoStreamData.LockedByTime -> {
                        // The three locked variants render the same way and differ only in the
                        // message text they carry.
                        findViewById<TextView>(R.id.text_video_stream_message).apply {
                            isVisible = true
                            text = it.message
                        }
                        // The button is hidden (GONE), so taps cannot reach a click subscription
                        // left over from an earlier ShowVideoStream.
                        findViewById<MaterialButton>(R.id.button_video_stream).isVisible = false
                    }

                    is VideoStreamData.LockedByRegistration -> {
                        findViewById<TextView>(R.id.text_video_stream_message).apply {
                            isVisible = true
                            text = it.message
                        }
                        findViewById<MaterialButton>(R.id.button_video_stream).isVisible = false
                    }

                    is VideoStreamData.LockedBySignIn -> {
                        findViewById<TextView>(R.id.text_video_stream_message).apply {
                            isVisible = true
                            text = it.message
                        }
                        findViewById<MaterialButton>(R.id.button_video_stream).isVisible = false
                    }
                }
            }
            .let { disposables.plus(it) }
    }

    private fun observeEvaluationLabel() {
        viewModel.observeEvaluationLabel()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<MaterialButton>(R.id.button_eval_form).apply {
                    text = it
                    // A blank label hides the evaluation button, which is the only way to reach
                    // handleEvaluationFormClicks.
                    visibility = if (it.isNotBlank()) View.VISIBLE else View.GONE
                }
            }
            .let { disposables.plus(it) }
    }

    private fun observeDescription() {
        viewModel.observeDescription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The text is rendered from HTML, but visibility is decided on the raw string. A
                // string holding only markup still counts as non-blank.
                findViewById<TextView>(R.id.text_session_description).text = it.fromHtml()
                findViewById<Group>(R.id.group_description).visibility =
                    if (it.isNotBlank()) View.VISIBLE else View.GONE
            }
            .let { disposables.plus(it) }
    }

    private fun observeRolesData() {
        viewModel.observeRolesData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { rolesData ->
                if (findViewById<LinearLayout>(R.id.role_container).childCount > 1) {
                    findViewById<LinearLayout>(R.id.role_container).removeViews(
                        1,
                        findViewById<LinearLayout>(R.id.role_container).childCount - 1
                    )
                }
                // Rows are added in the order the view model lists them. updateRolesList skips
                // headers that have no roles.
                rolesData.forEach {
                    updateRolesList(it.header, it.roles)
                }
            }
            .let { disposables.plus(it) }
    }

    private fun observeTypeData() {
        viewModel.observeTypesData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The color is applied even when the group ends up hidden because displayText is
                // blank.
                val color = parseColorString(it.colorString)
                findViewById<TextView>(R.id.text_session_type).text = it.displayText
                findViewById<ImageView>(R.id.session_type_color).setBackgroundColor(color)
                findViewById<Group>(R.id.group_types).visibility =
                    if (it.displayText.isBlank()) View.GONE else View.VISIBLE
            }
            .let { disposables.plus(it) }
    }

    private fun observeFilterItemData() {
        viewModel.observeFilterItemData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<RecyclerView>(R.id.list_filters).let { filterList ->
                    (filterList.adapter as? SessionTypeAdapter)?.setData(it)
                    filterList.isVisible = it.isNotEmpty()
                }
            }
            .let { disposables.plus(it) }
    }

    private fun observeMediaUrl() {
        viewModel.observeMediaUrl()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Glide is called only for a non-blank URL. When the URL is blank, the group is
                // hidden and the image view keeps whatever it last showed.
                val hasUrl = it.isNotBlank()
                if (hasUrl) {
                    // The third argument is twice the default margin, passed to imageHelper along
                    // with the URL to size the image for the screen width.
                    Glide.with(this)
                        .load(
                            imageHelper.adjustImageUrlToScreenWidth(
                                this,
                                it,
                                resources.getDimensionPixelOffset(R.dimen.default_margin) * 2
                            )
                        )
                        .into(findViewById<ImageView>(R.id.media_image))
                }

                findViewById<Group>(R.id.group_media).isVisible = hasUrl
            }
            .let { disposables.plus(it) }
    }

    private fun observeFiles() {
        viewModel.observeFiles()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The data goes to the adapter through setData, and the group hides when the list
                // is empty.
                findViewById<RecyclerView>(R.id.list_files).let { list ->
                    (list.adapter as? SessionFileAdapter)?.setData(it)
                }

                findViewById<Group>(R.id.group_files).isVisible = it.isNotEmpty()
            }
            .let { disposables.plus(it) }
    }

    private fun observeAttendeeData() {
        viewModel.observeAttendeeData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<RecyclerView>(R.id.list_attendees).let { list ->
                    (list.adapter as? SessionPersonsAdapter)?.submitList(it)
                }

                findViewById<Group>(R.id.group_attendees).isVisible = it.isNotEmpty()
            }
            .let { disposables.plus(it) }
    }

    private fun observeSurvey() {
        viewModel.observeFeedbackData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Creates the dialog content view only once. After that, every emission updates
                // this same instance.
                if (feedbackDialogView == null) {
                    feedbackDialogView = FeedbackView(this)
                }

                // The inline view reflects only the rating. The title, message, hint and input
                // flag go to the dialog view.
                findViewById<FeedbackView>(R.id.feedback_view).selectedRatingType = it.ratingType

                feedbackDialogView?.let { fbView ->
                    fbView.title = it.title
                    fbView.selectedRatingType = it.ratingType
                    fbView.message = it.message
                    fbView.messageHint = it.messageHint
                    fbView.showMessageInput = it.showMessageInput
                    // The variant is set again on every emission, always to the large variant with
                    // a message field.
                    fbView.variant = FeedbackViewVariant.LARGE_ICONS_WITH_MESSAGE
                }
            }
            .let { disposables.plus(it) }
    }

    private fun observeShowLoading() {
        viewModel.observeShowLoading()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A full-screen progress container is shown or hidden directly from the boolean.
                findViewById<FrameLayout>(R.id.progress_container).visibility =
                    if (it) View.VISIBLE else View.GONE
            }
            .let { disposables.plus(it) }
    }

    private fun observeMessageEvents() {
        viewModel.observeMessageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showLongToast(it.fromHtml().toString()) }
            .let { disposables.plus(it) }
    }

    private fun observeShowAuthScreenEvents() {
        viewModel.observeShowAuthScreenEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { launchAuth() }
            .let { disposables.plus(it) }
    }

    private fun observeShowMapScreenEvents() {
        viewModel.observeShowMapScreenEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The view model supplies venue, address and coordinates, and the map intent is
                // built from them.
                startActivity(appNavigator.toMapIntent(this, it.venue, it.address, it.latitude, it.longitude))
            }
            .let { disposables.plus(it) }
    }

    private fun observeShowWebViewScreenEvents() {
        viewModel.observeShowWebViewScreenEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Opens an in-app web view with the emitted url and title.
                startActivity(appNavigator.toWebViewIntent(this, it.url, it.title))
            }
            .let { disposables.plus(it) }
    }

    private fun observeShowShareEvents() {
        viewModel.observeShowShareEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val generatedString: String = "I'm excited to attend \"${it.sessionName}\" at ${it.eventName}. " +
                        "${it.shortLink}. ${it.twitterHash}"

                // A plain-text ACTION_SEND with a subject and body, so any app that accepts shared
                // text can receive it.
                val sendIntent: Intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "Check this out!")
                    putExtra(Intent.EXTRA_TEXT, generatedString)
                }

                // Wrapping the intent in a chooser makes the system show the app picker with this
                // title each time.
                startActivity(Intent.createChooser(sendIntent, "Share Event"))
            }
            .let { disposables.plus(it) }
    }

    private fun observeShowAttendeeEvents() {
        viewModel.observeShowAttendeeEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { startActivity(appNavigator.toUserListIntent(this, UserType.Attendee, it)) }
            .let { disposables.plus(it) }
    }

    private fun observeNavigateToEventSearchEvents() {
        viewModel.observeNavigateToEventSearchEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Opens event discovery or search with true as the last flag, then finishes this
                // screen so back does not return to it.
                startActivity(appNavigator.toEventDiscoveryOrEventSearchIntent(this, appType, true))
                finish()
            }
            .let { disposables.plus(it) }
    }

    private fun observeRegistrationRequiredEvents() {
        viewModel.observeRegistrationRequiredEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(
                    appNavigator.toEventDiscoveryOrEventSearchIntent(
                        this,
                        appType,
                        false
                    )
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                finish()
            }
            .let { disposables.plus(it) }
    }

    private fun observeShareButtonClicks() {
        findViewById<ConstraintLayout>(R.id.share_container)
            .throttleClicks()
            .subscribe {
                // The analytics event is recorded before the view model handles the share, so the
                // event is logged even if no share event follows.
                analyticsManager.recordEvent("social_sharing")
                viewModel.handleShareClicks()
            }
            .let { disposables.plus(it) }
    }

    private fun observeAddressClicks() {
        findViewById<TextView>(R.id.text_session_address)
            .throttleClicks()
            .subscribe {
                // The view model decides whether a map event follows. The result arrives through
                // observeShowMapScreenEvents.
                viewModel.handleAddressClicks()
            }
            .let { disposables.plus(it) }
    }

    private fun observeVideoStreamButtonClicks(url: String) {
        // The subscription for an earlier url is replaced.
        videoStreamClicks?.let { disposables.remove(it) }
        // Called again whenever a new ShowVideoStream arrives. The url is captured in the click
        // lambda, which is why the old subscription is removed first.
        findViewById<MaterialButton>(R.id.button_video_stream)
            .throttleClicks()
            .subscribe {
                startActivity(appNavigator.toUrlIntent(url))
            }
            .let { disposables.plus(it); videoStreamClicks = it }
    }

    private fun observeEvaluationFormClicks() {
        findViewById<MaterialButton>(R.id.button_eval_form)
            .throttleClicks()
            .subscribe {
                viewModel.handleEvaluationFormClicks()
            }
            .let { disposables.plus(it) }
    }

    /**
     * Two different buttons trigger the same add/remove action, which matches the shared label set
     * in observeIsAttending.
     */
    private fun observeReserveButtonClicks() {
        findViewById<Button>(R.id.button_reserve_action)
            .throttleClicks()
            .mergeWith(findViewById<Button>(R.id.button_sign_in_authed).throttleClicks())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                viewModel.handleAddRemoveFromSched()
            }
            .let { disposables.plus(it) }
    }

    private fun observeFeedbackViewClicks() {
        findViewById<FeedbackView>(R.id.feedback_view)
            .throttleClicks()
            .subscribe {
                // The dialog is created on the first tap and reused on later taps. It wraps
                // feedbackDialogView as set by observeSurvey at that moment.
                if (feedbackDialog == null) {
                    createFeedbackDialog()
                }
                // The safe call covers the case where the dialog was not assigned.
                feedbackDialog?.show()
            }
            .let { disposables.plus(it) }
    }

    private fun observeSignUpButtonClicks() {
        findViewById<Button>(R.id.button_sign_up)
            .throttleClicks()
            .subscribe {
                // Sign-up and sign-in taps only notify the view model. Any resulting navigation
                // arrives as an event.
                viewModel.handleSignUpClicks()
            }
            .let { disposables.plus(it) }
    }

    private fun observeSignInButtonClicks() {
        findViewById<Button>(R.id.button_sign_in)
            .throttleClicks()
            .subscribe {
                // Same pattern as sign-up: the view model decides what happens next.
                viewModel.handleSignInClicks()
            }
            .let { disposables.plus(it) }
    }

    /**
     * Adds a role row or refreshes an existing one. Rows are matched by their view tag, which
     * equals the header text.
     */
    private fun updateRolesList(header: String, roles: List<Person>) {
        // Checks every child of role_container, including the first, fixed child, for a tag equal
        // to the header.
        val isHeaderVisible = findViewById<LinearLayout>(R.id.role_container).children.any { it.tag == header }
        // A header with no row yet and no roles gets nothing added. An existing row with no roles
        // receives an empty list in the update step.
        if (!isHeaderVisible && roles.isEmpty()) return

        val listItemData: List<UserListItemData> = roles.map { UserListItemData.UserItemData(it) }

        if (!isHeaderVisible) {
            createAndAddRoleList(header, listItemData)
        } else {
            updateExistingRoleList(header, listItemData)
        }

        // The container becomes visible as soon as any header is added or updated. Nothing in this
        // class hides it again.
        findViewById<LinearLayout>(R.id.role_container).visibility = View.VISIBLE
    }

    private fun createAndAddRoleList(header: String, roles: List<UserListItemData>) {
        // The row is inflated with no parent, so layout params from the layout's root element are
        // not applied before addView.
        val row = layoutInflater.inflate(R.layout.session_role_row, null)

        // Role rows pass only a role click handler, so taps open the person's details through
        // handleUserItemClicks.
        val adapter = SessionPersonsAdapter(roleClicks = ::handleUserItemClicks)
        adapter.submitList(roles)

        row.findViewById<RecyclerView>(R.id.list_roles).let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            it.adapter = adapter
        }
        row.findViewById<TextView>(R.id.text_header_role).text = header
        // The tag is what updateRolesList and updateExistingRoleList use to find this row again.
        // Two rows with the same header would match only the first.
        row.tag = header
        findViewById<LinearLayout>(R.id.role_container).addView(row)
    }

    private fun updateExistingRoleList(header: String, roles: List<UserListItemData>) {
        val existingRow: View? = findViewById<LinearLayout>(R.id.role_container).children.firstOrNull {
            it.tag == header
        }
        val adapter = existingRow?.findViewById<RecyclerView>(R.id.list_roles)
            ?.adapter as? SessionPersonsAdapter

        // If no row has the tag or its adapter is of a different type, the update does nothing.
        adapter?.submitList(roles)
    }

    private fun createFeedbackDialog() {
        feedbackDialog = MaterialAlertDialogBuilder(this)
            .setView(feedbackDialogView)
            .setCancelable(true)
            .setOnCancelListener {
                // Cancelling by back press or an outside tap resets the view model's feedback
                // data. The Cancel button only dismisses, so this listener does not run for it.
                viewModel.handleResetFeedbackData()
                it.dismiss()
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .setPositiveButton("Submit") { dialog, _ ->
                feedbackDialogView?.let { fbView ->
                    if (fbView.selectedRatingType == FeedbackRatingType.NONE) {
                        showLongToast("Please select a valid rating to submit feedback")
                    } else {
                        // Sends the rating and typed message together, then dismisses the dialog.
                        viewModel.submitFeedback(fbView.selectedRatingType, fbView.message)
                        dialog.dismiss()
                    }
                }
            }
            .create()
    }

    /**
     * Opens the details screen for the tapped person.
     */
    private fun handleUserItemClicks(user: Person) {
        startActivity(appNavigator.toUserDetailsIntent(this, user))
    }

    private fun handleFileItemClicks(file: File) {
        // The file's path string is parsed as a URI as-is, so it must already be in a form an
        // ACTION_VIEW handler understands.
        val uri: Uri = Uri.parse(file.path)
        val fileIntent: Intent = Intent(Intent.ACTION_VIEW, uri).apply {
            // NEW_TASK makes the viewer open as its own task instead of on top of this activity's
            // stack.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // Starts the viewer only on the resolution branch. The other branch logs the path and
        // shows a toast with the file name.
        canResolveActivity(
            fileIntent,
            resolutionAction = {
                startActivity(fileIntent)
            },
            noResolutionAction = {
                Logger.logError(Throwable("Unable to open file located at ${file.path}"))
                showLongToast("Unable to open file ${file.name}")
            }
        )
    }

    /**
     * The tapped person is ignored. The view model decides, and observeShowAttendeeEvents carries
     * out any navigation.
     */
    private fun handleAttendeeItemClicks(user: Person) {
        viewModel.handleAttendeeClicks()
    }

    private fun getAttendeesGridColumnCount(): Int {
        val displayMetrics = DisplayMetrics()
        // Fills displayMetrics from the default display. widthPixels is the width in the current
        // orientation.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        // Integer division truncates, so the column count is the number of whole cells that fit
        // across the screen. If 34.dpToPx(resources) yields 102 on a 1080-pixel-wide display, the
        // grid has 10 columns.
        return screenWidth / 34.dpToPx(resources).toInt()
    }

    /**
     * Returns the parsed color, or Color.TRANSPARENT when parsing fails. Both header and type
     * colors pass through here.
     */
    private fun parseColorString(colorString: String): Int {
        return try {
            Color.parseColor(colorString)
        } catch (ex: Exception) {
            Logger.logError(ex)
            // Transparent has a value of 0, so a bad color string leaves the toolbar and type dot
            // showing whatever is behind them.
            Color.TRANSPARENT
        }
    }
}
