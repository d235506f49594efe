/*
 * Shows one person's profile. It reads a person id from the launching intent, passes it to the
 * view model, then subscribes to the view model's streams and writes each result into the layout
 * on the main thread. onCreate prepares the about text and the schedule list before the observers
 * start, because the schedule observer looks up the adapter that setUpSchedule installs. Every
 * subscription goes into one CompositeDisposable that onDestroy disposes. The stream and social
 * buttons share setUpSocialMediaButton, and tapping a session opens that session's own screen.
 */
package com.ixroro.ui.user.detail

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.models.session.Session
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.ui.schedule.ScheduleItemAdapter
import com.ixroro.ui.widget.UserDetailView
import com.ixroro.utils.extensions.fromHtml
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showLongToast
import com.ixroro.utils.extensions.throttleClicks

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class UserDetailActivity : BaseDaggerActivity() {

    companion object {
        /**
         * Builds an explicit intent for this screen and stores the id under PERSON_ID_KEY, the
         * same key onCreate reads back.
         */
        fun getIntent(context: Context, personId: String): Intent {
            return Intent(context, UserDetailActivity::class.java).also {
                it.putExtra(PERSON_ID_KEY, personId)
            }
        }

        private const val PERSON_ID_KEY = "PersonId"
    }

    /**
     * Must be set before onCreate reaches the ViewModelProvider call, or the lateinit access
     * throws.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Assigned first thing in onCreate, before any observe method reads it.
     */
    private lateinit var viewModel: UserDetailViewModel

    override val analyticsScreen: Screens = Screens.UserDetails

    /**
     * Holds every subscription this screen makes, including the click streams and the dialog close
     * button, so one dispose call in onDestroy ends them all.
     */
    val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The provider is scoped to this activity, so a configuration change returns the existing
        // view model instead of creating a new one.
        viewModel = ViewModelProvider(this, viewModelFactory)
            .get(UserDetailViewModel::class.java)

        // The layout must be inflated before the setUp and observe methods call findViewById.
        setContentView(R.layout.user_detail_activity)

        // A missing intent or missing extra gives an empty id, which is still passed to
        // supplyData.
        val personId = intent?.getStringExtra(PERSON_ID_KEY) ?: ""
        viewModel.supplyData(personId)

        // The order matters: setUpSchedule installs the adapter that observeScheduleItemData later
        // casts. Without it, the safe cast yields null and items are silently dropped.
        setUpAbout()
        setUpSchedule()
        observeUserDetailDisplayData()
        observeAbout()
        observeHasMediaLink()
        observeVideoStreamUrl()
        observeWebUrl()
        observeFacebookUrl()
        observeTwitterUrl()
        observeLinkedInUrl()
        observeInstagramUrl()
        observeSnapchatUrl()
        observeScheduleItemData()
    }

    override fun onDestroy() {
        // Disposing before super means no subscriber callback touches views once destruction has
        // begun.
        disposables.dispose()

        super.onDestroy()
    }

    private fun setUpAbout() {
        findViewById<TextView>(R.id.text_about).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setUpSocialMediaButton(button: View, url: String) {
        // A blank url, whether empty or only whitespace, hides the button. Click handling is still
        // wired, but a hidden button cannot be tapped.
        button.isVisible = url.isNotBlank()
        disposables + button.throttleClicks()
            .subscribe {
                // A link that no app can open, such as one without a scheme, gets a toast.
                try {
                    // Uri.parse does not validate the text, so a malformed url only fails here,
                    // when no activity can handle it.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (exception: ActivityNotFoundException) {
                    showLongToast("Unable to open $url")
                }
            }
    }

    private fun setUpSchedule() {
        with(findViewById<RecyclerView>(R.id.list_user_sessions)) {
            layoutManager = LinearLayoutManager(
                this@UserDetailActivity,
                RecyclerView.VERTICAL,
                false
            )
            // The method reference sends each tapped session to handleSessionClicks.
            adapter = ScheduleItemAdapter(this@UserDetailActivity::handleSessionClicks)
            addItemDecoration(DividerItemDecoration(this@UserDetailActivity, RecyclerView.VERTICAL))
            // With nested scrolling turned off, the list does not claim scroll gestures itself.
            isNestedScrollingEnabled = false
        }
    }

    private fun observeUserDetailDisplayData() {
        // Each emission copies every field of the display data onto the custom view, so later
        // emissions fully replace earlier values.
        disposables + viewModel.observeUserDetailDisplayData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data ->
                with(findViewById<UserDetailView>(R.id.user_detail_view)) {
                    avatarUrl = data.avatarUrl
                    userInitials = data.userInitials
                    name = data.name
                    details = data.details
                    address = data.address
                    booth = data.booth
                }
            }
    }

    /**
     * The about text arrives as HTML and is converted to styled text before the blank check. If
     * the converted text is blank, the section and its Read more button are both hidden.
     */
    private fun observeAbout() {
        disposables + viewModel.observeAbout()
            .observeOn(AndroidSchedulers.mainThread())
            .map { about -> about.fromHtml() }
            .subscribe { sequence ->
                if (sequence.isNotBlank()) {
                    findViewById<Group>(R.id.group_about).isVisible = true
                    with(findViewById<TextView>(R.id.text_about)) {
                        text = sequence
                        // lineCount is only meaningful after layout, so the check waits for the
                        // first global layout pass and then removes itself so it runs once. For
                        // example, text that wraps to 7 lines shows the button, while 3 lines
                        // hides it.
                        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // "Read more" is only offered when the text runs past five lines
                                val isExtendedTextPresent = lineCount > 5
                                this@UserDetailActivity.findViewById<Button>(R.id.button_about_read_more).isVisible =
                                    isExtendedTextPresent
                                // Short text is neither focusable nor clickable, so it does not
                                // act as a tap target.
                                isFocusable = isExtendedTextPresent
                                isClickable = isExtendedTextPresent
                                viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })
                        // A tap on either the about text or the "Read more" button opens the full
                        // text in a dialog. The subscription lives in the activity's disposables
                        // until onDestroy; the dialog's own one ends when it is dismissed.
                        disposables + Observable.merge(
                            throttleClicks(),
                            this@UserDetailActivity.findViewById<Button>(R.id.button_about_read_more).throttleClicks()
                        ).subscribe {
                            // Inflated with a null parent because the dialog supplies its own
                            // container through setView.
                            val dialogView =
                                layoutInflater.inflate(R.layout.dialog_scrollable_text, null)
                            val dialog = MaterialAlertDialogBuilder(this@UserDetailActivity)
                                .setView(dialogView)
                                .create()
                            // The safe call leaves the dialog without text if the layout has no
                            // such view, instead of crashing.
                            dialogView.findViewById<TextView>(R.id.text_dialog_scroll)?.text =
                                sequence
                            // Each opened dialog gets its own close subscription, separate from
                            // the activity-wide ones.
                            val closeClicks = dialogView.findViewById<View>(R.id.button_about_close).throttleClicks()
                                .subscribe {
                                    dialog.dismiss()
                                }
                            disposables + closeClicks
                            // CompositeDisposable.remove also disposes the subscription, so
                            // dismissing the dialog by any route ends its close-button listener.
                            dialog.setOnDismissListener { disposables.remove(closeClicks) }
                            dialog.show()
                        }
                    }
                } else {
                    // The Read more button is hidden separately, so it cannot stay visible from an
                    // earlier emission that had long text.
                    findViewById<Group>(R.id.group_about).isVisible = false
                    findViewById<Button>(R.id.button_about_read_more).isVisible = false
                }
            }
    }

    /**
     * Controls only the heading over the link buttons. Each button's own visibility comes from its
     * own url in the observers below.
     */
    private fun observeHasMediaLink() {
        disposables + viewModel.observeHasMediaLink()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hasMediaLink ->
                findViewById<Group>(R.id.group_social_header).isVisible = hasMediaLink
            }
    }

    /**
     * This observer and the six after it follow one pattern: each url emission looks up a fixed
     * button and passes the url to setUpSocialMediaButton, which decides visibility and the click
     * action.
     */
    private fun observeVideoStreamUrl() {
        disposables + viewModel.observeVideoStreamUrl()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { url ->
                findViewById<Button>(R.id.button_video_stream)
                    .also { button ->
                        setUpSocialMediaButton(button, url)
                    }
            }
    }

    private fun observeWebUrl() {
        disposables + viewModel.observeWebUrl()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { url ->
                findViewById<Button>(R.id.button_web)
                    .also { button ->
                        setUpSocialMediaButton(button, url)
                    }
            }
    }

    private fun observeFacebookUrl() {
        disposables + viewModel.observeFacebookUrl()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { url ->
                findViewById<Button>(R.id.button_facebook)
                    .also { button ->
                        setUpSocialMediaButton(button, url)
                    }
            }
    }

    private fun observeTwitterUrl() {
        disposables + viewModel.observeTwitterUrl()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { url ->
                findViewById<Button>(R.id.button_twitter)
                    .also { button ->
                        setUpSocialMediaButton(button, url)
                    }
            }
    }

    private fun observeLinkedInUrl() {
        disposables + viewModel.observeLinkedInUrl()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { url ->
                findViewById<Button>(R.id.button_linkedin)
                    .also { button ->
                        setUpSocialMediaButton(button, url)
                    }
            }
    }

    private fun observeInstagramUrl() {
        disposables + viewModel.observeInstagramUrl()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { url ->
                findViewById<Button>(R.id.button_instagram)
                    .also { button ->
                        setUpSocialMediaButton(button, url)
                    }
            }
    }

    private fun observeSnapchatUrl() {
        disposables + viewModel.observeSnapchatUrl()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { url ->
                findViewById<Button>(R.id.button_snapchat)
                    .also { button ->
                        setUpSocialMediaButton(button, url)
                    }
            }
    }

    /**
     * An empty list hides the whole schedule section. Otherwise the items go to the adapter
     * installed by setUpSchedule.
     */
    private fun observeScheduleItemData() {
        disposables + viewModel.observeScheduleItemData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { listItems ->
                findViewById<Group>(R.id.group_schedule).isVisible = listItems.isNotEmpty()
                (findViewById<RecyclerView>(R.id.list_user_sessions).adapter as? ScheduleItemAdapter)
                    ?.submitList(listItems)
            }
    }

    /**
     * Opens the detail screen for the tapped session, identified only by its id, using the
     * navigator provided by the base activity.
     */
    private fun handleSessionClicks(session: Session) {
        startActivity(
            appNavigator.toSessionDetailsIntent(
                this,
                session.id
            )
        )
    }
}
