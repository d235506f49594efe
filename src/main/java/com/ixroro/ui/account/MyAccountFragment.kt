/*
 * Shows the signed-in user's account screen and connects its rows, switches and buttons to
 * MyAccountViewModel through RxJava subscriptions. Each subscription is registered in one
 * CompositeDisposable: view state flows from the view model onto the main thread and into widgets,
 * and click and switch events flow back as view model calls or navigation. The view model is
 * created in onCreate, and every subscription is made in onViewCreated after the rows are
 * labelled. Subscriptions are cleared with the view and disposed with the fragment, so the
 * fragment resubscribes each time a new view is created.
 */
package com.ixroro.ui.account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.ixroro.BuildConfig
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.getAppType
import com.ixroro.manager.AppNavigator
import com.ixroro.manager.GoogleSignInHelper
import com.ixroro.models.config.AppType
import com.ixroro.ui.base.BaseFragment
import com.ixroro.ui.home.HomeActivity
import com.ixroro.ui.widget.UserDetailView
import com.ixroro.utils.Logger
import com.ixroro.utils.extensions.getActivityResultLauncher
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showLongToast
import com.ixroro.utils.extensions.throttleClicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Most rows share one included layout with text_title, text_caption and, for settings,
 * option_switch, so each row is first looked up by its own id and its children are found inside
 * it.
 */
class MyAccountFragment : BaseFragment() {

    @Inject
    lateinit var appNavigator: AppNavigator

    @Inject
    lateinit var googleSignInHelper: GoogleSignInHelper

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Set in onCreate, so every observe method and click handler depends on onCreate having run.
     */
    private lateinit var viewModel: MyAccountViewModel

    /**
     * Overrides the screen name that BaseFragment uses for analytics.
     */
    override val analyticsScreen: Screens = Screens.MyAccount

    /**
     * Holds every subscription this fragment makes, including one-off ones from onHiddenChanged
     * and the Google sign-out call.
     */
    private val disposables = CompositeDisposable()

    /**
     * Created in the property initializer so the launcher exists before any lifecycle callback
     * runs. The first callback reloads the account after the profile editor returns; the second
     * does nothing.
     */
    private var editProfileResultLauncher: ActivityResultLauncher<Intent> = getActivityResultLauncher(
        { handleProfileEdited() },
        { }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the same view model survives view recreation.
        // viewModelFactory must already be injected here, or the lateinit access throws.
        viewModel = ViewModelProvider(this, viewModelFactory).get(MyAccountViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.my_account_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subscribed before any other observer, so a request to show auth is handled as early as
        // possible.
        observeShowAuthEvents()

        setUpToolbar()

        // Labels are set before the click and state subscriptions below, which look up the same
        // rows.
        setUpEditProfileButton()
        setUpPrivacy()
        setUpEmailReminders()
        setUpEmailAnnouncements()
        setUpSupportButton()
        setUpAboutButton()
        setUpSignOutButton()
        setUpRefreshDataButton()
        setUpVersion()
        // For AppType.SINGLE the change-events row is hidden and its clicks are never subscribed;
        // for any other type it is labelled and observed.
        if (getAppType() == AppType.SINGLE) {
            requireView().findViewById<View>(R.id.button_change_events).visibility = View.GONE
        } else {
            setUpChangeEventsButton()
            observeChangeEventsButtonClicks()
        }

        observeToolbarTitle()
        observeUserDetailsDisplayData()
        observeIsProfilePrivate()
        observeEmailReminders()
        observeEmailAnnouncements()
        observeShowLoading()
        observeMessageEvents()
        observeShowEventSearchEvents()
        observeShowScheduleEvents()

        // State observers are attached above before these click observers. Each switch observer
        // below uses skipInitialValue, so subscribing does not report the switch's current state
        // to the view model.
        observePrivacyClicks()
        observeEmailReminderClicks()
        observeEmailAnnouncementsClicks()
        observeEditProfileButtonClicks()
        observeSupportButtonClicks()
        observeAboutButtonClicks()
        observeSignOutButtonClicks()
        observeRefreshDataButtonClicks()
    }

    override fun onDestroyView() {
        // The view's subscriptions end with it; onViewCreated subscribes again for a new view.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposing, unlike clearing, leaves the composite unusable, which is acceptable only
        // because the fragment itself is ending.
        disposables.dispose()

        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // When the fragment is shown again, the title is reapplied from a single value.
        // firstOrError ends that subscription after one item instead of keeping a second title
        // stream open.
        if (!hidden) {
            disposables + viewModel.observeToolbarTitle()
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { title -> requireView().findViewById<Toolbar>(R.id.toolbar).title = title }
        }
    }

    /**
     * Makes the layout's toolbar the activity's action bar. The host must be an AppCompatActivity,
     * or the cast throws.
     */
    private fun setUpToolbar() {
        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(
            R.id.toolbar)
        )
    }

    /**
     * Plain button rows hide their caption and show only a title.
     */
    private fun setUpEditProfileButton() {
        requireView().findViewById<View>(R.id.button_edit_profile).apply {
            findViewById<TextView>(R.id.text_title).setText(R.string.item_edit_profile)
            findViewById<TextView>(R.id.text_caption).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * The three setting rows keep their caption visible and get both a header and an explanation.
     */
    private fun setUpPrivacy() {
        requireView().findViewById<View>(R.id.public_profile).apply {
            findViewById<TextView>(R.id.text_title).setText(R.string.header_profile_privacy)
            findViewById<TextView>(R.id.text_caption).setText(R.string.caption_profile_privacy)
        }
    }

    private fun setUpEmailReminders() {
        requireView().findViewById<View>(R.id.email_reminders).apply {
            findViewById<TextView>(R.id.text_title).setText(R.string.header_email_reminders)
            findViewById<TextView>(R.id.text_caption).setText(R.string.caption_email_reminders)
        }
    }

    private fun setUpEmailAnnouncements() {
        requireView().findViewById<View>(R.id.email_announcements).apply {
            findViewById<TextView>(R.id.text_title).setText(R.string.header_email_announcements)
            findViewById<TextView>(R.id.text_caption).setText(R.string.caption_email_announcements)
        }
    }

    private fun setUpSupportButton() {
        requireView().findViewById<View>(R.id.button_support).apply {
            findViewById<TextView>(R.id.text_title).setText(R.string.item_support)
            findViewById<TextView>(R.id.text_caption).apply {
                visibility = View.GONE
            }
        }
    }

    private fun setUpAboutButton() {
        requireView().findViewById<View>(R.id.button_about).apply {
            findViewById<TextView>(R.id.text_title).setText(R.string.item_about)
            findViewById<TextView>(R.id.text_caption).apply {
                visibility = View.GONE
            }
        }
    }

    private fun setUpSignOutButton() {
        requireView().findViewById<View>(R.id.button_sign_out).apply {
            findViewById<TextView>(R.id.text_title).setText(R.string.item_sign_out)
            findViewById<TextView>(R.id.text_caption).apply {
                visibility = View.GONE
            }
        }
    }

    private fun setUpRefreshDataButton() {
        requireView().findViewById<View>(R.id.button_refresh_data).apply {
            findViewById<TextView>(R.id.text_title).setText(R.string.item_data_refresh)
            findViewById<TextView>(R.id.text_caption).apply {
                visibility = View.GONE
            }
        }
    }

    private fun setUpChangeEventsButton() {
        requireView().findViewById<View>(R.id.button_change_events).apply {
            findViewById<TextView>(R.id.text_title).setText(R.string.item_change_events)
            findViewById<TextView>(R.id.text_caption).apply {
                visibility = View.GONE
            }
        }
    }

    private fun setUpVersion() {
        // Shows the build's version name from BuildConfig.
        requireView().findViewById<TextView>(R.id.text_version).text = BuildConfig.VERSION_NAME
    }

    private fun observeToolbarTitle() = disposables + viewModel.observeToolbarTitle()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { requireView().findViewById<Toolbar>(R.id.toolbar).title = it }

    /**
     * Copies all six display fields onto UserDetailView on every emission, so each update fully
     * replaces the previous one.
     */
    private fun observeUserDetailsDisplayData() = disposables + viewModel.observeUserDetailDisplayData()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { displayData ->
            requireView().findViewById<UserDetailView>(R.id.user_detail_view).apply {
                avatarUrl = displayData.avatarUrl
                userInitials = displayData.userInitials
                name = displayData.name
                details = displayData.details
                address = displayData.address
                booth = displayData.booth
            }
        }

    private fun observeIsProfilePrivate() = disposables + viewModel.observeIsProfilePrivate()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // The switch means "public", so it is the inverse of the private flag: private true
            // leaves the switch unchecked.
            requireView().findViewById<View>(R.id.public_profile)
                .findViewById<Switch>(R.id.option_switch).isChecked = !it
        }

    private fun observeEmailReminders() = disposables + viewModel.observeEmailReminder()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            requireView().findViewById<View>(R.id.email_reminders)
                .findViewById<Switch>(R.id.option_switch).isChecked = it
        }

    private fun observeEmailAnnouncements() = disposables + viewModel.observeEmailAnnouncements()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            requireView().findViewById<View>(R.id.email_announcements)
                .findViewById<Switch>(R.id.option_switch).isChecked = it
        }

    private fun observeShowLoading() = disposables + viewModel.observeShowLoading()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // Shows the progress overlay while the flag is true and removes it from layout when
            // false.
            requireView().findViewById<FrameLayout>(R.id.progress_container).visibility = if (it) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

    /**
     * Each message event becomes one long toast.
     */
    private fun observeMessageEvents() = disposables + viewModel.observeMessageEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { requireContext().showLongToast(it) }

    private fun observeShowEventSearchEvents() = disposables + viewModel.observeShowEventSearchEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { navigateToEventSearch() }

    private fun observeShowScheduleEvents() = disposables + viewModel.observeShowScheduleEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // CLEAR_TASK together with NEW_TASK removes the existing task so the schedule starts
            // as the new root. The host activity is then finished as well.
            startActivity(appNavigator.toScheduleIntent(requireContext()).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            })
            requireActivity().finish()
        }

    private fun observeShowAuthEvents() = disposables + viewModel.observeShowAuthEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            (activity as? HomeActivity)?.launchAuth()
            // Finished whether or not the host was a HomeActivity able to launch auth.
            requireActivity().finish()
        }

    private fun observePrivacyClicks() {
        // Switch changes are the single path to the view model. The row click below only toggles
        // the switch, which then emits here. The value is inverted back: checking the switch
        // (public) calls handleSetProfilePrivacy(false).
        disposables + requireView().findViewById<View>(R.id.public_profile)
            .findViewById<Switch>(R.id.option_switch)
            .checkedChanges()
            .skipInitialValue()
            .subscribe { viewModel.handleSetProfilePrivacy(!it) }

        // Tapping anywhere on the row flips the switch, so row taps and direct switch taps end in
        // the same handler above.
        disposables + requireView().findViewById<View>(R.id.public_profile).throttleClicks().subscribe {
            requireView().findViewById<View>(R.id.public_profile)
                .findViewById<Switch>(R.id.option_switch).toggle()
        }
    }

    private fun observeEmailReminderClicks() {
        // Unlike privacy, the checked state is passed through unchanged: checked means reminders
        // are on.
        disposables + requireView().findViewById<View>(R.id.email_reminders)
            .findViewById<Switch>(R.id.option_switch)
            .checkedChanges()
            .skipInitialValue()
            .subscribe { viewModel.handleSetEmailReminder(it) }

        disposables + requireView().findViewById<View>(R.id.email_reminders).throttleClicks().subscribe {
            requireView().findViewById<View>(R.id.email_reminders)
                .findViewById<Switch>(R.id.option_switch)
                .toggle()
        }
    }

    private fun observeEmailAnnouncementsClicks() {
        // Same pattern as reminders, with the checked value passed to handleSetEmailAnnouncements
        // as is.
        disposables + requireView().findViewById<View>(R.id.email_announcements)
            .findViewById<Switch>(R.id.option_switch)
            .checkedChanges()
            .skipInitialValue()
            .subscribe { viewModel.handleSetEmailAnnouncements(it) }

        disposables + requireView().findViewById<View>(R.id.email_announcements).throttleClicks().subscribe {
            requireView().findViewById<View>(R.id.email_announcements)
                .findViewById<Switch>(R.id.option_switch)
                .toggle()
        }
    }

    private fun observeEditProfileButtonClicks() {
        // Launched through the result launcher so that returning from the editor triggers
        // handleProfileEdited.
        disposables + requireView().findViewById<View>(R.id.button_edit_profile)
            .throttleClicks()
            .subscribe { editProfileResultLauncher.launch(appNavigator.toProfileEditIntent(requireContext())) }
    }

    private fun observeSupportButtonClicks() {
        disposables + requireView().findViewById<View>(R.id.button_support)
            .throttleClicks()
            .subscribe { startActivity(appNavigator.toSupportIntent(requireContext())) }
    }

    private fun observeAboutButtonClicks() {
        disposables + requireView().findViewById<View>(R.id.button_about)
            .throttleClicks()
            .subscribe {
                // Opens the about page in the in-app web view, titled with the about string.
                startActivity(
                    appNavigator.toWebViewIntent(
                        requireContext(),
                        "https://app-vendor.example",
                        getString(R.string.account_title_about)
                    )
                )
            }
    }

    private fun observeSignOutButtonClicks() {
        disposables + requireView().findViewById<View>(R.id.button_sign_out)
            .throttleClicks()
            .subscribe {
                // Google accounts are signed out through the helper first
                if (googleSignInHelper.isSignInAvailable(requireContext(), getAppType())) {
                    // The view model signs out only after the Google sign-out succeeds. On
                    // failure, the error is logged and a toast is shown, and the account stays
                    // signed in.
                    disposables + googleSignInHelper.startSignOut(requireContext()).subscribe(
                        { viewModel.signOut() },
                        {
                            Logger.logError(it)
                            requireActivity().showLongToast(getString(R.string.account_sign_out_error))
                        }
                    )
                } else {
                    // When Google sign-in is not available for this app type, the view model signs
                    // out directly.
                    viewModel.signOut()
                }
            }
    }

    private fun observeRefreshDataButtonClicks() {
        disposables + requireView().findViewById<View>(R.id.button_refresh_data)
            .throttleClicks()
            .subscribe {
                // The analytics event is recorded before the refresh is requested.
                analyticsManager.recordEvent("refresh_event_data")
                viewModel.refreshData()
            }
    }

    private fun observeChangeEventsButtonClicks() {
        disposables + requireView().findViewById<View>(R.id.button_change_events)
            .throttleClicks()
            .subscribe {
                analyticsManager.recordEvent("account_change_event")
                // Shares navigation with view model event-search requests, so both lead to the
                // same screen.
                navigateToEventSearch()
            }
    }

    private fun navigateToEventSearch() {
        // The navigator chooses between discovery and search based on the app type.
        startActivity(appNavigator.toEventDiscoveryOrEventSearchIntent(requireContext(), getAppType()))
    }

    private fun handleProfileEdited() {
        // Asks the view model to reload the account, so edits made in the profile editor show up
        // in the detail view.
        viewModel.updateAccount()
    }
}
