/*
 * Runs the sign-in screen for a single event. The launch intent carries an event search item,
 * which goes to EventAuthViewModel; the activity then binds the layout to the view model in both
 * directions. The view model's streams (event header, field values, loading state, validation
 * errors and one-off navigation or message events) are observed on the main thread and rendered.
 * Text edits, button clicks and taps on clickable text spans are sent back to the view model.
 * Google sign-in runs through GoogleSignInHelper, and its token comes back to the view model as an
 * SSO sign-in.
 */
package com.ixroro.ui.event.login

import android.content.Context
import android.content.Intent
import android.graphics.Color.TRANSPARENT
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChanges
import com.ixroro.EventDetailsProvider
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.manager.GoogleSignInHelper
import com.ixroro.models.auth.SignInType.GOOGLE
import com.ixroro.models.config.AppType
import com.ixroro.models.event.EventSearchItem
import com.ixroro.ui.auth.AuthFieldErrorType.BLANK_EMAIL_NAME
import com.ixroro.ui.auth.AuthFieldErrorType.BLANK_PASSWORD
import com.ixroro.ui.auth.GoogleAuthButton
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.hideKeyboard
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.setTextIfChanged
import com.ixroro.utils.extensions.showLongToast
import com.ixroro.utils.extensions.throttleClicks
import com.ixroro.getRegistrationActivityResultLauncher
import com.ixroro.appType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class EventAuthActivity : BaseDaggerActivity() {
    override val analyticsScreen: Screens = Screens.EventAuth
    private lateinit var viewModel: EventAuthViewModel

    /**
     * Holds the subscriptions made by the observe methods and by each Google sign-in attempt, so
     * that disposing it in onDestroy ends them together with the activity.
     */
    private val disposables = CompositeDisposable()

    @Inject lateinit var eventDetailsProvider: EventDetailsProvider
    @Inject lateinit var googleSignInHelper: GoogleSignInHelper
    @Inject lateinit var viewModelFactory: ViewModelFactory

    /**
     * The first two callbacks both go to handleRegistrationCompleted, so those two outcomes of the
     * registration form are handled the same way; only the third reports a cancel to the view
     * model.
     */
    private val registrationFormLauncher: ActivityResultLauncher<Intent> =
        getRegistrationActivityResultLauncher(
            ::handleRegistrationCompleted,
            ::handleRegistrationCompleted,
            ::handleRegistrationCancelled
        )

    /**
     * supplyData runs before any observer subscribes, and setContentView comes before every
     * findViewById call in the setup and observe methods, which would not find the views without
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, viewModelFactory)
            .get(EventAuthViewModel::class.java)
        setContentView(R.layout.event_auth_activity)

        // The item put in by getIntent is read back under the same EXTRA key; if the intent has no
        // such extra, the view model receives null.
        viewModel.supplyData(intent.getParcelableExtra(EXTRA))

        setUpToolbar()
        setUpGoogleSsoButton()
        setUpPasswordSubtitle()
        setUpResetPassword()
        setUpUnauthorizedView()
        observeDisplayEventData()
        observeEmail()
        observePassword()
        observeShowLoading()
        observeInputValidationErrors()
        observeShowUnauthorizedErrorEvents()
        observeShowRegistrationFormEvents()
        observeMessageEvents()
        observeGoogleSignOutEvents()
        observeShowScheduleEvents()
        observeShowContactOrganizerEvents()
        observeShowForgotPasswordEvents()
        observeCloseScreenEvents()
        observeEmailInput()
        observePasswordInput()
        observePasswordSignInClicks()
        observeGoogleSignInClicks()
    }

    /**
     * Disposing first stops every stream from touching views or the view model while the activity
     * is torn down.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * The helper returns true when it consumed the result, as with its own sign-in request; only
     * results it does not claim reach the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!googleSignInHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * SINGLE apps get the auth title with no navigation icon; every other app type gets the event
     * sign-in title and a back arrow that behaves like the back button.
     */
    private fun setUpToolbar() {
        if (appType == AppType.SINGLE) {
            findViewById<Toolbar>(R.id.toolbar).apply {
                setTitleTextColor(getColorCompat(R.color.black))
                setTitle(R.string.title_auth)
            }
        } else {
            findViewById<Toolbar>(R.id.toolbar).apply {
                setTitle(R.string.title_event_sign_in)
                setTitleTextColor(getColorCompat(R.color.black))
                setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
                setNavigationOnClickListener { onBackPressed() }
            }
        }
    }

    /**
     * The visibility is set once, when the screen is created, from whether the helper reports
     * Google sign-in as available for this context and app type.
     */
    private fun setUpGoogleSsoButton() =
        findViewById<GoogleAuthButton>(R.id.button_google_sign_in).apply {
            visibility = if (googleSignInHelper.isSignInAvailable(this@EventAuthActivity, appType)) {
                VISIBLE
            } else {
                GONE
            }
        }

    /**
     * The clickable range is characters 16 up to 35 (end exclusive) of the resource string, so the
     * text in every locale must be at least 35 characters long, or setSpan throws
     * IndexOutOfBoundsException. The transparent highlight removes the coloured press background
     * that LinkMovementMethod would otherwise show on the span.
     */
    private fun setUpResetPassword() {
        val resetPasswordText =
            SpannableString(getString(R.string.invite_only_password_reset))
                .apply {
                    setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            viewModel.handleForgotPassword()
                        }
                    }, 16, 35, SPAN_EXCLUSIVE_EXCLUSIVE)
                }
        findViewById<TextView>(R.id.text_invite_only_reset).apply {
            text = resetPasswordText
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = TRANSPARENT
        }
    }

    /**
     * Characters 0 to 20 of the subtitle open the contact-organizer flow through the view model;
     * the same length precondition applies to this string as to the reset text.
     */
    private fun setUpPasswordSubtitle() {
        val subtitleText =
            SpannableString(getString(R.string.subtitle_invite_only))
                .apply {
                    setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            viewModel.handleContactOrganizer()
                        }
                    }, 0, 21, SPAN_EXCLUSIVE_EXCLUSIVE)
                }
        findViewById<TextView>(R.id.text_subtitle_invite_only).apply {
            text = subtitleText
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = TRANSPARENT
        }
    }

    private fun setUpUnauthorizedView() {
        val text = getString(R.string.event_auth_sign_in_unauthorized)
        // Link spans start at fixed words of the string resource and cover fixed lengths
        val spannableWithLinks = SpannableString(text).apply {
            // If "contact" is not in the string, indexOf gives -1, and setSpan then throws;
            // otherwise the link covers 27 characters starting at that word.
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    viewModel.handleContactOrganizer()
                }
            }, text.indexOf("contact"), text.indexOf("contact") + 27, SPAN_EXCLUSIVE_EXCLUSIVE)
            // This link does not go through the view model: it calls onBackPressed and leaves the
            // screen, the same as the toolbar arrow.
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onBackPressed()
                }
            }, text.indexOf("search"), text.indexOf("search") + 23, SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        findViewById<TextView>(R.id.text_sign_in_error).apply {
            setText(spannableWithLinks)
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = TRANSPARENT
        }
    }

    /**
     * A non-blank avatar URL is loaded into the header image with Glide; a null or blank one hides
     * the image. Title and date range are set on every emission.
     */
    private fun observeDisplayEventData() =
        disposables.plus(
            viewModel.observeDisplayEventData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { eventData ->
                    eventData.avatarUrl?.takeIf { it.isNotBlank() }?.let { avatarUrl ->
                        Glide.with(this@EventAuthActivity)
                            .load(eventData.avatarUrl)
                            .into(findViewById<ImageView>(R.id.image_event))
                    } ?: run {
                        findViewById<ImageView>(R.id.image_event).visibility = GONE
                    }
                    findViewById<TextView>(R.id.text_name).text = eventData.title
                    findViewById<TextView>(R.id.text_dates).text = eventData.dateRange
                })

    /**
     * distinctUntilChanged drops repeated equal values, so the field is rewritten only when the
     * view model's email actually changes.
     */
    private fun observeEmail() =
        disposables.plus(viewModel.observeEmail()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { email ->
                findViewById<TextInputEditText>(R.id.input_email)
                    .setTextIfChanged(email)
            })

    private fun observePassword() =
        disposables.plus(viewModel.observePassword()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { password ->
                findViewById<TextInputEditText>(R.id.input_password)
                    .setTextIfChanged(password)
            })

    /**
     * The same progress container is also shown and hidden directly by observeGoogleSignInAttempt.
     */
    private fun observeShowLoading() =
        disposables.plus(viewModel.observeShowLoading()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { show -> findViewById<View>(R.id.progress_container).visibility = if (show) VISIBLE else GONE })

    /**
     * Each event switches the screen to the unauthorized message; this file has no code that
     * switches it back.
     */
    private fun observeShowUnauthorizedErrorEvents() =
        disposables.plus(viewModel.observeShowUnauthorizedErrorEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showUnauthorizedEventView() })

    /**
     * The result of the form returns through registrationFormLauncher to
     * handleRegistrationCompleted or handleRegistrationCancelled.
     */
    private fun observeShowRegistrationFormEvents() =
        disposables.plus(viewModel.observeShowRegistrationFormEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                registrationFormLauncher.launch(
                    appNavigator.toRegistrationFormIntent(this, false)
                )
            })

    /**
     * Each emission is the full set of current errors, so a field whose error type is missing has
     * its error cleared. For example, a set with only BLANK_PASSWORD clears the email error and
     * shows the password error.
     */
    private fun observeInputValidationErrors() =
        disposables.plus(viewModel.observeInputValidationErrors()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { errors ->
                if (errors.contains(BLANK_EMAIL_NAME)) {
                    findViewById<TextInputLayout>(R.id.container_invite_only_email)
                        .error = getString(R.string.auth_blank_email_username_error)
                } else {
                    findViewById<TextInputLayout>(R.id.container_invite_only_email).error = null
                }
                if (errors.contains(BLANK_PASSWORD)) {
                    findViewById<TextInputLayout>(R.id.container_invite_only_password)
                        .error = getString(R.string.auth_password_blank_error)
                } else {
                    findViewById<TextInputLayout>(R.id.container_invite_only_password).error = null
                }
            })

    private fun observeMessageEvents() =
        disposables.plus(viewModel.observeMessageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showLongToast(it) })

    private fun observeGoogleSignOutEvents() =
        disposables.plus(viewModel.observeGoogleSignOutEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { googleSignInHelper.startSignOut(this@EventAuthActivity) })

    /**
     * The keyboard is hidden before the schedule opens, and finish removes this screen so that
     * going back from the schedule does not return here.
     */
    private fun observeShowScheduleEvents() =
        disposables.plus(viewModel.observeShowScheduleEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                currentFocus.hideKeyboard()
                startActivity(appNavigator.toScheduleIntent(this@EventAuthActivity))
                finish()
            })

    /**
     * The recipients from the view model are passed to the contact screen unchanged.
     */
    private fun observeShowContactOrganizerEvents() =
        disposables.plus(viewModel.observeShowContactOrganizerEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { recipients ->
                startActivity(appNavigator.toContactOrganizersIntent(this@EventAuthActivity, recipients))
            })

    /**
     * The view model supplies both the base URL and the email that prefill the forgot-password
     * screen.
     */
    private fun observeShowForgotPasswordEvents() =
        disposables.plus(viewModel.observeShowForgotPasswordEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data ->
                startActivity(appNavigator.toForgotPasswordIntent(this@EventAuthActivity, data.baseUrl, data.email))
            })

    private fun observeCloseScreenEvents() =
        disposables.plus(viewModel.observeCloseScreenEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { finish() })

    /**
     * textChanges emits the current text as soon as it is subscribed; skipInitialValue drops that
     * first value, so only later changes reach handleEmailInput.
     */
    private fun observeEmailInput() =
        disposables.plus(findViewById<TextInputEditText>(R.id.input_email).textChanges()
            .skipInitialValue()
            .subscribe { input -> viewModel.handleEmailInput(input.toString()) })

    private fun observePasswordInput() =
        disposables.plus(findViewById<TextInputEditText>(R.id.input_password).textChanges()
            .skipInitialValue()
            .subscribe { input -> viewModel.handlePasswordInput(input.toString()) })

    private fun observePasswordSignInClicks() =
        disposables.plus(findViewById<Button>(R.id.button_invite_sign_in).throttleClicks()
            .subscribe { viewModel.signIn() })

    /**
     * Each click starts a new sign-in attempt, and its subscription is also added to disposables.
     */
    private fun observeGoogleSignInClicks() =
        disposables.plus(findViewById<GoogleAuthButton>(R.id.button_google_sign_in).throttleClicks()
            .subscribe { observeGoogleSignInAttempt() })

    /**
     * The progress container is shown when the attempt starts. A non-blank token leaves it visible
     * while the view model signs in, and the event id is sent for every app type except GLOBAL,
     * which sends null. A blank token only hides the progress, with no message. An error hides it
     * and shows a toast.
     */
    private fun observeGoogleSignInAttempt() =
        disposables.plus(googleSignInHelper.startSignIn(this)
                .doOnSubscribe { findViewById<View>(R.id.progress_container).visibility = VISIBLE }
                .subscribe({
                    if (it.token.isNotBlank()) {
                        viewModel.signInWithSso(GOOGLE, it.token, it.email,
                                if (appType != AppType.GLOBAL) eventDetailsProvider.eventId else null)
                    } else {
                        findViewById<View>(R.id.progress_container).visibility = GONE
                    }
                }, {
                    findViewById<View>(R.id.progress_container).visibility = GONE
                    showLongToast(getString(R.string.auth_google_sign_in_error))
                }))

    /**
     * INVISIBLE keeps the main layout's space in the constraint layout while hiding it, and the
     * error text becomes the only visible content.
     */
    private fun showUnauthorizedEventView() {
        findViewById<ConstraintLayout>(R.id.layout_main).visibility = INVISIBLE
        findViewById<TextView>(R.id.text_sign_in_error).visibility = VISIBLE
    }

    private fun handleRegistrationCompleted() {
        viewModel.handleRegistrationFormCompleted()
    }

    private fun handleRegistrationCancelled() {
        viewModel.handleRegistrationFormCancelled()
    }

    /**
     * getIntent stores the search item under EXTRA, which is the key onCreate reads back with
     * getParcelableExtra.
     */
    companion object {
        const val EXTRA = "search_item"

        fun getIntent(context: Context, searchItem: EventSearchItem): Intent =
            Intent(context, EventAuthActivity::class.java)
                .apply { putExtra(EXTRA, searchItem) }
    }
}
