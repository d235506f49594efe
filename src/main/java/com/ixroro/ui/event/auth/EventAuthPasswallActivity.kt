/*
 * Gates an event behind a password. It shows the event's details, sends typed password text and
 * sign-in taps to EventAuthPasswallViewModel, and reacts to the view model's streams by updating
 * views or opening other screens. onCreate builds the view model and passes it the EventSearchItem
 * from the launching intent before any observer subscribes, so every stream already has that item.
 * All subscriptions go into one CompositeDisposable, which onDestroy disposes. Results from the
 * authentication and registration screens come back through two activity result launchers and are
 * passed to the view model's completion or cancellation handlers.
 */
package com.ixroro.ui.event.auth

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.ixroro.getAppType
import com.jakewharton.rxbinding3.widget.textChanges
import com.ixroro.R
import com.ixroro.getAuthenticationActivityResultLauncher
import com.ixroro.getRegistrationActivityResultLauncher
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.models.config.AppType
import com.ixroro.models.event.EventSearchItem
import com.ixroro.ui.auth.AuthFieldErrorType
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.setTextIfChanged
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.hideKeyboard
import com.ixroro.utils.extensions.showLongToast
import com.ixroro.utils.extensions.throttleClicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.event_auth_passwall_activity.*
import javax.inject.Inject

class EventAuthPasswallActivity : BaseDaggerActivity() {

    companion object {
        /**
         * getIntent stores the search item under this key, and onCreate reads it back with
         * getParcelableExtra.
         */
        const val EXTRA = "search_item"

        fun getIntent(context: Context, searchItem: EventSearchItem): Intent {
            return Intent(context, EventAuthPasswallActivity::class.java).apply {
                putExtra(EXTRA, searchItem)
            }
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var viewModel: EventAuthPasswallViewModel

    override val analyticsScreen: Screens = Screens.EventAuth

    private val disposables = CompositeDisposable()

    /**
     * These launchers are field initializers, so they exist before onCreate runs. Callbacks are
     * passed by position: the first, third and fourth lead to completion handling, and the second
     * and fifth lead to cancellation handling.
     */
    private val authenticationResultLauncher = getAuthenticationActivityResultLauncher(
        ::handleAuthAndRegistrationCompleted,
        ::handleRegistrationCancelled,
        ::handleAuthAndRegistrationCompleted,
        ::handleAuthAndRegistrationCompleted,
        ::handleRegistrationCancelled
    )

    /**
     * The first two callbacks treat the result as a completed registration form, and the third
     * treats it as cancelled.
     */
    private val registrationFormLauncher = getRegistrationActivityResultLauncher(
        ::handleRegistrationCompleted,
        ::handleRegistrationCompleted,
        ::handleRegistrationCancelled
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // supplyData runs before the observe calls below, so their subscriptions see streams that
        // already know the event.
        viewModel = ViewModelProvider(this, viewModelFactory).get(EventAuthPasswallViewModel::class.java)
        setContentView(R.layout.event_auth_passwall_activity)
        viewModel.supplyData(intent.getParcelableExtra(EXTRA))

        setUpToolbar()
        setUpPasswallSubtitle()

        observeDisplayEventData()
        observePasswall()
        observeShowLoading()
        observeInputValidationErrors()
        observeErrorMessageEvents()
        observeShowAuthenticationEvents()
        observeShowRegistrationFormEvents()
        observeShowContactOrganizerEvents()
        observeShowScheduleEvents()
        observeCloseScreenEvents()
        observePasswallInput()
        observePasswallSignInClicks()
    }

    override fun onDestroy() {
        // Disposing before super stops view model emissions from reaching views while the activity
        // is being destroyed.
        disposables.dispose()
        super.onDestroy()
    }

    private fun setUpToolbar() {
        // In single-app mode the toolbar gets no navigation icon, so it shows no back arrow. Other
        // modes add an arrow that calls onBackPressed.
        if (getAppType() == AppType.SINGLE) {
            toolbar.apply {
                setTitleTextColor(this@EventAuthPasswallActivity.getColorCompat(R.color.black))
                setTitle(R.string.title_auth)
            }
        } else {
            toolbar.apply {
                setTitle(R.string.title_event_sign_in)
                setTitleTextColor(this@EventAuthPasswallActivity.getColorCompat(R.color.black))
                setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
                setNavigationOnClickListener {
                    onBackPressed()
                }
            }
        }
    }

    private fun setUpPasswallSubtitle() {
        with(SpannableString(getString(R.string.subtitle_passwall))) {
            // The first 21 characters of the subtitle link to the organizer contact screen
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    viewModel.handleContactOrganizer()
                }
            }, 0, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.text_subtitle_passwall).apply {
                text = this@with
                // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
                // highlight stops the tapped text from showing a coloured background.
                movementMethod = LinkMovementMethod.getInstance()
                highlightColor = Color.TRANSPARENT
            }
        }
    }

    private fun observeDisplayEventData() = disposables + viewModel.observeDisplayEventData()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { data ->
            if (!data.avatarUrl.isNullOrBlank()) {
                Glide.with(this@EventAuthPasswallActivity)
                    .load(data.avatarUrl)
                    .into(image_event)
            } else {
                image_event.visibility = View.GONE
            }
            text_name.text = data.title
            text_dates.text = data.dateRange
        }

    private fun observePasswall() = disposables + viewModel.observePasswall()
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // Text set here also fires input_passwall's textChanges stream, which feeds
            // handlePasswallInput. distinctUntilChanged and setTextIfChanged stop an unchanged
            // value from being written back and looping through the view model.
            input_passwall.setTextIfChanged(it)
        }

    private fun observeShowLoading() = disposables + viewModel.observeShowLoading()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // true shows the progress overlay and false removes it from layout, so only the two
            // boolean states are handled.
            progress_container.visibility = when (it) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }

    private fun observeInputValidationErrors() = disposables + viewModel.observeInputValidationErrors()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // Only BLANK_PASSWALL is reported on this field. A set that holds only other error
            // types, or none, clears the error.
            if (it.contains(AuthFieldErrorType.BLANK_PASSWALL)) {
                container_passwall_password.error = getString(R.string.auth_password_blank_error)
            } else {
                container_passwall_password.error = null
            }
        }

    private fun observeErrorMessageEvents() = disposables + viewModel.observeErrorMessageEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            showLongToast(it)
        }

    private fun observeShowAuthenticationEvents() = disposables + viewModel.observeShowAuthenticationEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            authenticationResultLauncher.launch(appNavigator.toAuthenticationIntent(this, false))
        }

    private fun observeShowRegistrationFormEvents() = disposables + viewModel.observeShowRegistrationFormEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            registrationFormLauncher.launch(appNavigator.toRegistrationFormIntent(this, false))
        }

    private fun observeShowContactOrganizerEvents() = disposables + viewModel.observeShowContactOrganizerEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // The value emitted by the view model is passed straight to the contact-organizers
            // intent.
            startActivity(appNavigator.toContactOrganizersIntent(this, it))
        }

    private fun observeShowScheduleEvents() = disposables + viewModel.observeShowScheduleEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // The keyboard is hidden before the schedule screen opens. finish then removes this
            // screen, so Back from the schedule does not return here.
            currentFocus.hideKeyboard()
            startActivity(appNavigator.toScheduleIntent(this))
            finish()
        }

    private fun observeCloseScreenEvents() = disposables + viewModel.observeCloseScreenEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { finish() }

    /**
     * skipInitialValue drops the text already in the field at subscribe time, so only user edits
     * reach the view model. There is no observeOn because textChanges emits on the thread that
     * changes the view.
     */
    private fun observePasswallInput() = disposables + input_passwall.textChanges()
        .skipInitialValue()
        .subscribe {
            viewModel.handlePasswallInput(it.toString())
        }

    private fun observePasswallSignInClicks() = disposables + button_passwall_sign_in.throttleClicks()
        .subscribe { viewModel.signIn() }

    /**
     * Three of the authentication launcher's callbacks share this handler.
     */
    private fun handleAuthAndRegistrationCompleted() {
        viewModel.handleAuthAndRegistrationCompleted()
    }

    /**
     * Used only by registrationFormLauncher, for both of its success callbacks.
     */
    private fun handleRegistrationCompleted() {
        viewModel.handleRegistrationFormCompleted()
    }

    /**
     * Shared by both launchers, so a cancelled authentication and a cancelled registration form
     * reach the same view model handler.
     */
    private fun handleRegistrationCancelled() {
        viewModel.handleRegistrationFormCancelled()
    }

}
