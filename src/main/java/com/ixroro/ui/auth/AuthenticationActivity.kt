/*
 * Drives a sign-in and sign-up screen whose state is held in AuthenticationViewModel: view input
 * and click streams call view-model handlers, and view-model streams are observed on the main
 * thread to update fields, errors, visibility and navigation. Three view states (base, sign-in,
 * sign-up) are switched by the show/hide helpers, each hiding the other two before showing its own
 * views. Google sign-in goes through GoogleSignInHelper, and the resulting token and email are
 * handed to the view model's SSO methods. Subscriptions are passed to disposables through the plus
 * extension, and onDestroy disposes that composite. The activity finishes with a result code taken
 * from an AuthenticationResult ordinal.
 */
package com.ixroro.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChanges
import com.ixroro.BuildConfig
import com.ixroro.EventDetailsProvider
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.appType
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.getRegistrationActivityResultLauncher
import com.ixroro.manager.GoogleSignInHelper
import com.ixroro.models.auth.AuthenticationResult
import com.ixroro.models.auth.SignInType
import com.ixroro.models.config.AppType
import com.ixroro.ui.auth.AuthenticationViewModel.ViewActionData
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.utils.Logger
import com.ixroro.utils.extensions.hideKeyboard
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.setTextIfChanged
import com.ixroro.utils.extensions.throttleClicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Callers build the launch intent with getIntent and read the result code as an
 * AuthenticationResult ordinal, either the one emitted by the view model or AUTHENTICATION_SKIPPED
 * when back is pressed on the base view.
 */
class AuthenticationActivity : BaseDaggerActivity() {

    @Inject
    lateinit var googleSignInHelper: GoogleSignInHelper

    @Inject
    lateinit var eventDetailsProvider: EventDetailsProvider

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Assigned at the start of onCreate, before setContentView, so every setUp and observe call
     * made after it can use it.
     */
    internal lateinit var viewModel: AuthenticationViewModel

    /**
     * Shared by every Rx subscription in the class, including one added per Google button click;
     * onDestroy disposes it once.
     */
    private val disposables = CompositeDisposable()

    override val analyticsScreen: Screens = Screens.Auth

    /**
     * Created as a property initializer, so it exists before onCreate runs; its three callbacks
     * forward the registration form's outcome to the view model.
     */
    private val registrationFormLauncher: ActivityResultLauncher<Intent> =
        getRegistrationActivityResultLauncher(
            registrationCompleteAction = ::handleRegistrationFormComplete,
            registrationSkippedAction = ::handleRegistrationFormSkipped,
            registrationCancelledAction = ::handleRegistrationFormCancelled,
        )

    /**
     * Order matters: views must be inflated by setContentView before any helper calls
     * findViewById, because the results are dereferenced directly and a missing view would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, viewModelFactory)
            .get(AuthenticationViewModel::class.java)
        setContentView(R.layout.authentication_activity)

        // Passes the intent flag to the view model before any observer below subscribes to the
        // view-model streams.
        setUpViewModel()
        setUpSupportText()
        setUpTermsOfService()
        setUpChangeEventsButtons()
        setUpGoogleAuth()

        // View-model output streams are subscribed first, so the fields, errors and visibility are
        // wired before any user input stream can call back into the view model.
        observeBannerUrl()
        observeAllowSignUp()
        observeShowBase()
        observeShowSignIn()
        observeShowSignUp()
        observeSignInEmail()
        observeSignInPassword()
        observeSignUpFullName()
        observeSignUpEmail()
        observeSignUpPassword()
        observeSignInValidationErrors()
        observeSignUpValidationErrors()
        observeShowLoading()
        observeAccountExistsEvents()
        observeAuthenticationResult()
        observeResetPasswordEvents()
        observeShowRegistrationFormEvents()
        observeErrorMessageEvents()
        observeGoogleSignOutEvents()

        // Clicks on each button or link are routed either to a view-model handler or to direct
        // navigation.
        observeSignInOptionButtonClicks()
        observeSignUpOptionButtonClicks()
        observeSignInButtonClicks()
        observeSignUpButtonClicks()
        observeReturnToSignInClicks()
        observeReturnToSignUpClicks()
        observeForgotPasswordClicks()
        observeSupportLinkClicks()
        observeSignInSupportLinkClicks()
        observeSignUpSupportLinkClicks()

        // Text typed into each field is forwarded to the view model, which echoes it back through
        // the observeSignIn/observeSignUp field streams above.
        observeSignInEmailInput()
        observeSignInPasswordInput()
        observeSignUpFullNameInput()
        observeSignUpEmailInput()
        observeSignUpPasswordInput()

        // Each Google button click starts a separate sign-in attempt through
        // observeGoogleAuthAttempt.
        observeGoogleSignInButtonClicks()
        observeGoogleSignUpButtonClicks()
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so that no view-model emission reaches the views after
        // teardown begins.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * The visibility of group_sign_in and group_sign_up decides the behaviour: from either of them
     * back asks the view model to show the base view, and only from the base view does it leave
     * the activity with AUTHENTICATION_SKIPPED.
     */
    override fun onBackPressed() {
        if (findViewById<Group>(R.id.group_sign_in).visibility == View.VISIBLE
            || findViewById<Group>(R.id.group_sign_up).visibility == View.VISIBLE
        ) {
            viewModel.handleShowBaseView()
        } else {
            // The result code is the enum ordinal, so reordering AuthenticationResult constants
            // changes the code the caller receives.
            setResult(AuthenticationResult.AUTHENTICATION_SKIPPED.ordinal)
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // GoogleSignInHelper gets the result first; the superclass sees it only when
        // handleActivityResult returns false.
        if (!googleSignInHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setUpViewModel() {
        // A missing extra or a null intent both give false, so change-event buttons stay hidden
        // unless getIntent set the flag to true.
        val allowChangeEvent = intent?.getBooleanExtra(ALLOW_CHANGE_EVENT, false) ?: false
        viewModel.supplyData(allowChangeEvent)
    }

    /**
     * The same label, the version name prefixed by a fixed phrase, is put on the support link of
     * each of the three views.
     */
    private fun setUpSupportText() {
        val supportText = "Get Support - ${BuildConfig.VERSION_NAME}"
        findViewById<TextView>(R.id.button_support_link).text = supportText
        findViewById<TextView>(R.id.button_support_sign_in).text = supportText
        findViewById<TextView>(R.id.button_support_sign_up).text = supportText
    }

    /**
     * Turns two fixed character ranges of the terms_of_service string into links that open the
     * terms and privacy intents from appNavigator.
     */
    private fun setUpTermsOfService() {
        val clickableTermsOfService = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(appNavigator.toTermsOfServiceIntent(this@AuthenticationActivity))
            }

        }

        val clickablePrivacyPolicy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(appNavigator.toPrivacyPolicyIntent(this@AuthenticationActivity))
            }
        }

        val termsFullText =  getString(R.string.terms_of_service)
        val spannableString = SpannableString(termsFullText)

        // Character ranges of the two links inside the terms_of_service text
        spannableString.setSpan(clickableTermsOfService, 13, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Offsets are end-exclusive; for example, 48 to 62 covers 14 characters. If the string
        // resource is shortened below 62 characters, setSpan throws, and if its wording changes
        // the links cover the wrong text.
        spannableString.setSpan(clickablePrivacyPolicy, 48, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.button_terms_of_service).text = spannableString
        // LinkMovementMethod is what lets a TextView send touches to ClickableSpan.onClick;
        // without it the spans render but do nothing.
        findViewById<TextView>(R.id.button_terms_of_service).movementMethod = LinkMovementMethod.getInstance()

    }

    /**
     * Wires the change-event control on each of the three views to the same navigateToChangeEvents
     * path.
     */
    private fun setUpChangeEventsButtons() {
        observeChangeEventsButtonClicks()
        observeSignInChangeEventsClicks()
        observeSignUpChangeEventsClicks()
    }

    /**
     * Both buttons are the same GoogleAuthButton type, set apart only by the style given here.
     */
    private fun setUpGoogleAuth() {
        findViewById<GoogleAuthButton>(R.id.button_google_sign_in).style = GoogleAuthButton.Style.SIGN_IN
        findViewById<GoogleAuthButton>(R.id.button_google_sign_up).style = GoogleAuthButton.Style.SIGN_UP
    }

    /**
     * Runs only for MULTI or SINGLE app types; for any other type the backdrop view is never
     * touched by this observer.
     */
    private fun observeBannerUrl() {
        disposables + viewModel.observeBannerUrl()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { url ->
                // appType is the app type this build was made for
                if (appType == AppType.MULTI || appType == AppType.SINGLE) {
                    // A blank URL hides the backdrop instead of loading it, so an empty banner
                    // leaves no placeholder image behind.
                    if (url.isNotBlank()) {
                        Glide.with(this)
                            .load(url)
                            .into(findViewById<ImageView>(R.id.image_backdrop))
                        findViewById<ImageView>(R.id.image_backdrop).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.image_backdrop).visibility = View.GONE
                    }
                }
            }
    }

    /**
     * Writes the same view that showBaseScreen and hideBaseScreen also set, so whichever of these
     * runs last decides what is visible.
     */
    private fun observeAllowSignUp() {
        disposables + viewModel.observeAllowSignUp()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { allowSignUp ->
                findViewById<Button>(R.id.button_sign_up).visibility = if (allowSignUp) View.VISIBLE else View.GONE
            }
    }

    /**
     * The three screen observers below all call show helpers that hide the other two states first,
     * so only one state's group is visible after each emission.
     */
    private fun observeShowBase() {
        disposables + viewModel.observeShowBase()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { viewAction ->
                showBaseScreen(viewAction)
            }
    }

    private fun observeShowSignIn() {
        disposables + viewModel.observeShowSignIn()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { viewAction ->
                showSignInViews(viewAction)
            }
    }

    private fun observeShowSignUp() {
        disposables + viewModel.observeShowSignUp()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { viewAction ->
                showSignUp(viewAction)
            }
    }

    /**
     * distinctUntilChanged drops repeated values; together with setTextIfChanged this damps the
     * loop in which the text written here fires textChanges, which pushes the same text back into
     * the view model.
     */
    private fun observeSignInEmail() {
        disposables + viewModel.observeSignInEmail()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { email ->
                findViewById<TextInputEditText>(R.id.input_sign_in_email).setTextIfChanged(email)
            }
    }

    private fun observeSignInPassword() {
        disposables + viewModel.observeSignInPassword()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { password ->
                findViewById<TextInputEditText>(R.id.input_sign_in_password).setTextIfChanged(password)
            }
    }

    private fun observeSignUpFullName() {
        disposables + viewModel.observeSignUpFullName()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { fullName ->
                findViewById<TextInputEditText>(R.id.input_sign_up_name).setTextIfChanged(fullName)
            }
    }

    private fun observeSignUpEmail() {
        disposables + viewModel.observeSignUpEmail()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { email ->
                findViewById<TextInputEditText>(R.id.input_sign_up_email).setTextIfChanged(email)
            }
    }

    private fun observeSignUpPassword() {
        disposables + viewModel.observeSignUpPassword()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { password ->
                findViewById<TextInputEditText>(R.id.input_sign_up_password).setTextIfChanged(password)
            }
    }

    /**
     * Each field's error is set or cleared on every emission, so an empty error set clears both
     * sign-in messages.
     */
    private fun observeSignInValidationErrors() {
        disposables + viewModel.observeSignInValidationErrors()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { errors ->
                if (errors.contains(AuthFieldErrorType.BLANK_EMAIL_NAME)) {
                    findViewById<TextInputLayout>(R.id.container_sign_in_email)
                        .error = getString(R.string.auth_blank_email_username_error)
                } else {
                    findViewById<TextInputLayout>(R.id.container_sign_in_email).error = null
                }

                if (errors.contains(AuthFieldErrorType.BLANK_PASSWORD)) {
                    findViewById<TextInputLayout>(R.id.container_sign_in_password)
                        .error = getString(R.string.auth_password_blank_error)
                } else {
                    findViewById<TextInputLayout>(R.id.container_sign_in_password).error = null
                }
            }
    }

    /**
     * Name and password are checked on their own, while the email field shows at most one message,
     * chosen by the when below.
     */
    private fun observeSignUpValidationErrors() {
        disposables + viewModel.observeSignUpValidationErrors()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { errors ->
                if (errors.contains(AuthFieldErrorType.BLANK_NAME)) {
                    findViewById<TextInputLayout>(R.id.container_sign_up_name)
                        .error = getString(R.string.auth_name_blank_error)
                } else {
                    findViewById<TextInputLayout>(R.id.container_sign_up_name).error = null
                }

                when {
                    // BLANK_EMAIL is checked before INVALID_EMAIL, so a set holding both, for
                    // example {BLANK_EMAIL, INVALID_EMAIL}, shows only the blank-email message.
                    errors.contains(AuthFieldErrorType.BLANK_EMAIL) -> {
                        findViewById<TextInputLayout>(R.id.container_sign_up_email)
                            .error = getString(R.string.auth_blank_email_error)
                    }
                    errors.contains(AuthFieldErrorType.INVALID_EMAIL) -> {
                        findViewById<TextInputLayout>(R.id.container_sign_up_email)
                            .error = getString(R.string.auth_invalid_email_error)
                    }
                    else -> {
                        findViewById<TextInputLayout>(R.id.container_sign_up_email).error = null
                    }
                }

                if (errors.contains(AuthFieldErrorType.BLANK_PASSWORD)) {
                    findViewById<TextInputLayout>(R.id.container_sign_up_password)
                        .error = getString(R.string.auth_password_blank_error)
                } else {
                    findViewById<TextInputLayout>(R.id.container_sign_up_password).error = null
                }
            }
    }

    /**
     * Within this class, progress_container is also shown when a Google attempt subscribes and
     * hidden by that attempt's failure paths and by the error dialog's button.
     */
    private fun observeShowLoading() {
        disposables + viewModel.observeShowLoading()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isLoading ->
                findViewById<View>(R.id.progress_container).visibility =
                    if (isLoading) View.VISIBLE else View.GONE
            }
    }

    /**
     * Handling is delegated to AccountExistsConsumer, which gets this activity as its argument.
     */
    private fun observeAccountExistsEvents() {
        disposables + viewModel.observeAccountExistsEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AccountExistsConsumer(this))
    }

    /**
     * Hides the keyboard for the focused view, then sets the result and finishes, so any emission
     * on this stream ends the screen.
     */
    private fun observeAuthenticationResult() {
        disposables + viewModel.observeAuthenticationResult()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { authResult ->
                currentFocus.hideKeyboard()
                // The ordinal of the emitted AuthenticationResult becomes the activity result
                // code.
                setResult(authResult.ordinal)
                finish()
            }
    }

    /**
     * Opens the forgot-password screen with an email supplied by the view model, as opposed to
     * observeForgotPasswordClicks, which reads the field directly.
     */
    private fun observeResetPasswordEvents() {
        disposables + viewModel.observeResetPasswordEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { email ->
                startActivity(
                    appNavigator.toForgotPasswordIntent(
                        context = this,
                        baseUrl = "",
                        email = email
                    )
                )
            }
    }

    private fun observeShowRegistrationFormEvents() {
        disposables + viewModel.observeShowRegistrationFormEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // forceSkip is passed as true; the form's outcome returns through
                // registrationFormLauncher to one of the three handleRegistrationForm methods.
                registrationFormLauncher.launch(
                    appNavigator.toRegistrationFormIntent(
                        context = this,
                        forceSkip = true,
                    )
                )
            }
    }

    /**
     * Every message emitted by the view model is shown in its own dialog through
     * displayErrorMessage.
     */
    private fun observeErrorMessageEvents() {
        disposables + viewModel.observeErrorMessageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { message ->
                displayErrorMessage(message)
            }
    }

    /**
     * Sign-out is triggered only from the view model; this class never starts it on its own.
     */
    private fun observeGoogleSignOutEvents() {
        disposables + viewModel.observeGoogleSignOutEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                googleSignInHelper.startSignOut(this)
            }
    }

    /**
     * Both the base-view sign-in button and the return-to-sign-in link end in
     * handleShowSignInView, so the view model alone decides what the sign-in view shows.
     */
    private fun observeSignInOptionButtonClicks() {
        disposables + findViewById<Button>(R.id.button_sign_in)
            .throttleClicks()
            .subscribe {
                viewModel.handleShowSignInView()
            }
    }

    /**
     * Like the sign-in option, both the base button and the return-to-sign-up link call the same
     * view-model handler.
     */
    private fun observeSignUpOptionButtonClicks() {
        disposables + findViewById<Button>(R.id.button_sign_up)
            .throttleClicks()
            .subscribe {
                viewModel.handleShowSignUpView()
            }
    }

    private fun observeChangeEventsButtonClicks() {
        disposables + findViewById<Button>(R.id.button_change_events)
            .throttleClicks()
            .subscribe {
                navigateToChangeEvents()
            }
    }

    /**
     * signIn and signUp take no arguments; they act on the field values the view model has already
     * received from the text-change streams.
     */
    private fun observeSignInButtonClicks() {
        disposables + findViewById<Button>(R.id.button_sign_in_action)
            .throttleClicks()
            .subscribe {
                viewModel.signIn()
            }
    }

    private fun observeSignUpButtonClicks() {
        disposables + findViewById<Button>(R.id.button_sign_up_action)
            .throttleClicks()
            .subscribe {
                viewModel.signUp()
            }
    }

    private fun observeReturnToSignInClicks() {
        disposables + findViewById<TextView>(R.id.button_return_to_sign_in)
            .throttleClicks()
            .subscribe {
                viewModel.handleShowSignInView()
            }
    }

    private fun observeReturnToSignUpClicks() {
        disposables + findViewById<TextView>(R.id.button_return_to_sign_up)
            .throttleClicks()
            .subscribe {
                viewModel.handleShowSignUpView()
            }
    }

    /**
     * Reads the sign-in email field at click time rather than the view model's copy; the text is
     * trimmed, and a null view or text falls back to an empty string.
     */
    private fun observeForgotPasswordClicks() {
        disposables + findViewById<TextView>(R.id.button_forgot_password)
            .throttleClicks()
            .subscribe {
                val email = findViewById<TextInputEditText>(R.id.input_sign_in_email)
                    ?.text?.trim()?.toString() ?: ""
                startActivity(
                    appNavigator.toForgotPasswordIntent(
                        context = this,
                        baseUrl = "",
                        email = email
                    )
                )
            }
    }

    private fun observeSignInChangeEventsClicks() {
        disposables + findViewById<TextView>(R.id.button_change_events_sign_in)
            .throttleClicks()
            .subscribe {
                navigateToChangeEvents()
            }
    }

    private fun observeSignUpChangeEventsClicks() {
        disposables + findViewById<TextView>(R.id.button_change_events_sign_up)
            .throttleClicks()
            .subscribe {
                navigateToChangeEvents()
            }
    }

    /**
     * The three support controls, one per view state, all call navigateToSupport.
     */
    private fun observeSupportLinkClicks() {
        disposables + findViewById<TextView>(R.id.button_support_link)
            .throttleClicks()
            .subscribe {
                navigateToSupport()
            }
    }

    private fun observeSignInSupportLinkClicks() {
        disposables + findViewById<TextView>(R.id.button_support_sign_in)
            .throttleClicks()
            .subscribe {
                navigateToSupport()
            }
    }

    private fun observeSignUpSupportLinkClicks() {
        disposables + findViewById<TextView>(R.id.button_support_sign_up)
            .throttleClicks()
            .subscribe {
                navigateToSupport()
            }
    }

    /**
     * skipInitialValue drops the value that textChanges emits on subscribe, so only real edits
     * reach the view model.
     */
    private fun observeSignInEmailInput() {
        disposables + findViewById<TextInputEditText>(R.id.input_sign_in_email).textChanges()
            .skipInitialValue()
            .subscribe {
                viewModel.signInEmailInput(it.toString())
            }
    }

    private fun observeSignInPasswordInput() {
        disposables + findViewById<TextInputEditText>(R.id.input_sign_in_password).textChanges()
            .skipInitialValue()
            .subscribe {
                viewModel.signInPasswordInput(it.toString())
            }
    }

    private fun observeSignUpFullNameInput() {
        disposables + findViewById<TextInputEditText>(R.id.input_sign_up_name).textChanges()
            .skipInitialValue()
            .subscribe {
                viewModel.signUpFullNameInput(it.toString())
            }
    }

    private fun observeSignUpEmailInput() {
        disposables + findViewById<TextInputEditText>(R.id.input_sign_up_email).textChanges()
            .skipInitialValue()
            .subscribe {
                viewModel.signUpEmailInput(it.toString())
            }
    }

    private fun observeSignUpPasswordInput() {
        disposables + findViewById<TextInputEditText>(R.id.input_sign_up_password).textChanges()
            .skipInitialValue()
            .subscribe {
                viewModel.signUpPasswordInput(it.toString())
            }
    }

    /**
     * true marks a sign-in attempt and false a sign-up attempt; the flag chooses both the
     * view-model call and the error text.
     */
    private fun observeGoogleSignInButtonClicks() {
        disposables + findViewById<GoogleAuthButton>(R.id.button_google_sign_in)
            .throttleClicks()
            .subscribe {
                observeGoogleAuthAttempt(true)
            }
    }

    private fun observeGoogleSignUpButtonClicks() {
        disposables + findViewById<GoogleAuthButton>(R.id.button_google_sign_up)
            .throttleClicks()
            .subscribe {
                observeGoogleAuthAttempt(false)
            }
    }

    /**
     * Shows the progress overlay on subscribe; a non-blank token goes to the SSO call chosen by
     * isSignInAttempt, with the event id as appId. A blank token only hides the overlay without a
     * message, and an error hides it, logs, and shows the matching error dialog.
     */
    private fun observeGoogleAuthAttempt(isSignInAttempt: Boolean) {
        disposables + googleSignInHelper.startSignIn(this)
            .doOnSubscribe {
                findViewById<View>(R.id.progress_container)
                    .visibility = View.VISIBLE
            }
            .subscribe({ signInData ->
                if (signInData.token.isNotBlank()) {
                    // appType is the app type this build was made for
                    val eventId = if (appType != AppType.GLOBAL) {
                        // The event id is looked up only when the app type is not GLOBAL;
                        // otherwise the view model gets null.
                        eventDetailsProvider.eventId
                    } else {
                        null
                    }
                    // On this path the overlay stays visible; this class hides it later only
                    // through observeShowLoading or the error dialog's button.
                    if (isSignInAttempt) {
                        viewModel.signInWithSso(
                            signInType = SignInType.GOOGLE,
                            token = signInData.token,
                            email = signInData.email,
                            appId = eventId
                        )
                    } else {
                        viewModel.signUpWithSso(
                            signInType = SignInType.GOOGLE,
                            token = signInData.token,
                            email = signInData.email,
                            appId = eventId
                        )
                    }
                } else {
                    // A blank token ends the attempt silently: no view-model call and no message.
                    findViewById<View>(R.id.progress_container)
                        .visibility = View.GONE
                }
            }, {
                // The overlay is hidden before the dialog opens, so the dialog's own button finds
                // it already gone.
                findViewById<View>(R.id.progress_container)
                    .visibility = View.GONE
                Logger.logError(it)
                if (isSignInAttempt) {
                    displayErrorMessage(getString(R.string.auth_google_sign_in_error))
                } else {
                    displayErrorMessage(getString(R.string.auth_google_sign_up_error))
                }
            })
    }

    /**
     * Hides the sign-in and sign-up views, then shows the base group, setting the change-events
     * and sign-up buttons from the view action's flags.
     */
    private fun showBaseScreen(viewAction: ViewActionData) {
        hideSignInViews()
        hideSignUp()
        findViewById<Group>(R.id.group_base).visibility = View.VISIBLE
        findViewById<Button>(R.id.button_change_events).visibility =
            if (viewAction.allowChangeEvent) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.button_sign_up).visibility =
            if (viewAction.allowSignUp) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.text_header).setText(R.string.sign_up_header)
    }

    /**
     * The two buttons are hidden one by one as well as the group, so their flag-driven visibility
     * from showBaseScreen does not stay on.
     */
    private fun hideBaseScreen() {
        findViewById<Group>(R.id.group_base).visibility = View.GONE
        findViewById<Button>(R.id.button_change_events).visibility = View.GONE
        findViewById<Button>(R.id.button_sign_up).visibility = View.GONE
    }

    /**
     * Shows the sign-in group after hiding the other two states; the Google button appears only if
     * isSignInAvailable returns true for this app type.
     */
    private fun showSignInViews(viewAction: ViewActionData) {
        hideBaseScreen()
        hideSignUp()
        findViewById<Group>(R.id.group_sign_in).visibility = View.VISIBLE
        findViewById<GoogleAuthButton>(R.id.button_google_sign_in)
            .visibility = if (googleSignInHelper.isSignInAvailable(this, appType)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<TextView>(R.id.button_change_events_sign_in).visibility =
            if (viewAction.allowChangeEvent) View.VISIBLE else View.GONE
        // The link to the sign-up view depends on allowSignUp, so when sign-up is not allowed the
        // sign-in view offers no way to reach it.
        findViewById<TextView>(R.id.button_return_to_sign_up).visibility =
            if (viewAction.allowSignUp) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.text_header).setText(R.string.auth_header)
    }

    /**
     * Hides each view that showSignInViews may have made visible, so the next state starts from a
     * known baseline.
     */
    private fun hideSignInViews() {
        findViewById<Group>(R.id.group_sign_in).visibility = View.GONE
        findViewById<GoogleAuthButton>(R.id.button_google_sign_in)
                .visibility = View.GONE
        findViewById<TextView>(R.id.button_change_events_sign_in).visibility = View.GONE
        findViewById<TextView>(R.id.button_return_to_sign_up).visibility = View.GONE
    }

    /**
     * Mirrors showSignInViews for sign-up, except that no return link is set here;
     * button_return_to_sign_in is not touched by any show or hide helper.
     */
    private fun showSignUp(viewAction: ViewActionData) {
        hideBaseScreen()
        hideSignInViews()
        findViewById<Group>(R.id.group_sign_up).visibility = View.VISIBLE
        findViewById<GoogleAuthButton>(R.id.button_google_sign_up)
            .visibility = if (googleSignInHelper.isSignInAvailable(this, appType)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<TextView>(R.id.button_change_events_sign_up).visibility =
            if (viewAction.allowChangeEvent) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.text_header).setText(R.string.sign_up_header)
    }

    /**
     * Resets each view that showSignUp sets, including the Google sign-up button and the
     * change-events link.
     */
    private fun hideSignUp() {
        findViewById<Group>(R.id.group_sign_up).visibility = View.GONE
        findViewById<GoogleAuthButton>(R.id.button_google_sign_up)
                .visibility = View.GONE
        findViewById<TextView>(R.id.button_change_events_sign_up).visibility = View.GONE
    }

    /**
     * Only the positive button hides progress_container; if the dialog is closed another way, the
     * overlay keeps its current visibility.
     */
    private fun displayErrorMessage(message: String) {
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_positive_button) { dialog, _ ->
                findViewById<View>(R.id.progress_container)
                    .visibility = View.GONE
                // Dismissed after the overlay is hidden, so both happen in a single tap.
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * The destination intent depends on appType, which is passed through to appNavigator
     * unchanged.
     */
    private fun navigateToChangeEvents() {
        startActivity(appNavigator.toEventDiscoveryOrEventSearchIntent(
            context = this,
            appType = appType
        ))
    }

    /**
     * Used by the three support links, one per view state.
     */
    private fun navigateToSupport() {
        startActivity(appNavigator.toSupportIntent(this))
    }

    /**
     * The three registration handlers only forward the form's outcome to the view model, which
     * decides what happens next.
     */
    private fun handleRegistrationFormComplete() {
        viewModel.handleRegistrationFormCompleted()
    }

    private fun handleRegistrationFormSkipped() {
        viewModel.handleRegistrationFormSkipped()
    }

    private fun handleRegistrationFormCancelled() {
        viewModel.handleRegistrationFormCancelled()
    }

    /**
     * ALLOW_CHANGE_EVENT is the one key shared by getIntent, which writes it, and setUpViewModel,
     * which reads it.
     */
    companion object {
        private const val ALLOW_CHANGE_EVENT = "AllowChangeEvent"

        /**
         * The flag stored here becomes the view model's allowChangeEvent, which decides whether
         * the change-event controls on each view are shown.
         */
        fun getIntent(
            context: Context,
            allowChangeEvent: Boolean,
        ): Intent {
            val intent = Intent(context, AuthenticationActivity::class.java)
            intent.putExtra(ALLOW_CHANGE_EVENT, allowChangeEvent)
            return intent
        }
    }
}
