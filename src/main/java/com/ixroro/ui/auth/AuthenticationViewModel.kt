/*
 * Drives the sign-in, sign-up and SSO screens with RxJava subjects: the view pushes field input
 * and actions through the public methods and reads state and one-off events through the observe
 * methods. BehaviorSubjects hold screen state and replay their latest value to each new
 * subscriber, while PublishSubjects carry one-off events that only current subscribers receive.
 * supplyData must succeed before either SSO method runs, because both read the event id from
 * eventConfig. Every sign-in path ends in handleSignInFlow, which fetches the user, checks whether
 * a registration form is needed, and then either asks the view to show it or loads the initial
 * event data. Failures go through handleSignInSignUpError, which deletes the current user and
 * routes the error to the view.
 */
package com.ixroro.ui.auth

import androidx.lifecycle.ViewModel
import com.ixroro.appType
import com.ixroro.models.auth.AuthenticationResult
import com.ixroro.models.auth.SignInType
import com.ixroro.models.config.AppType
import com.ixroro.models.config.EventConfig
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.registration.GetRegistrationFormUseCase
import com.ixroro.repositories.user.GetUserUseCase
import com.ixroro.repositories.user.ModifyUserUseCase
import com.ixroro.utils.extensions.plus
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/**
 * View model for all the authentication views.
 */
@Suppress("TooManyFunctions")
class AuthenticationViewModel @Inject constructor(
    private val accountManager: AccountManager,
    private val prefManager: PrefManager,
    private val analyticsManager: BaseAnalyticsRecorder,
    private val authenticationResponseHandler: AuthenticationResponseHandler,
    private val authInputValidator: AuthInputValidator,
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val fetchEventDataUseCase: FetchEventDataUseCase,
    private val getUserUseCase: GetUserUseCase,
    private val modifyUserUseCase: ModifyUserUseCase,
    private val getRegistrationFormUseCase: GetRegistrationFormUseCase
) : ViewModel() {
    /**
     * Flags sent with each show-view emission, built by getViewActionData from the loaded config
     * and the flag passed to supplyData.
     */
    data class ViewActionData(val allowSignUp: Boolean, val allowChangeEvent: Boolean)

    /**
     * Set only in the success path of supplyData; reading it earlier, as the SSO methods do,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var eventConfig: EventConfig
    private var allowChangeEvent = false

    /**
     * State subjects: each keeps its latest value, so the view gets the current state again when
     * it resubscribes, for example after a configuration change.
     */
    private val bannerUrl = BehaviorSubject.create<String>()
    private val allowSignUp = BehaviorSubject.create<Boolean>()
    private val showBase = BehaviorSubject.create<ViewActionData>()
    private val showSignIn = BehaviorSubject.create<ViewActionData>()
    private val showSignUp = BehaviorSubject.create<ViewActionData>()
    /**
     * The form values are read back through .value when signIn or signUp runs, so they are the
     * only copy of the user's input.
     */
    private val signInEmail = BehaviorSubject.create<String>()
    private val signInPassword = BehaviorSubject.create<String>()
    private val signUpFullName = BehaviorSubject.create<String>()
    private val signUpEmail = BehaviorSubject.create<String>()
    private val signUpPassword = BehaviorSubject.create<String>()
    private val signInValidationErrors = BehaviorSubject.create<List<AuthFieldErrorType>>()
    private val signUpValidationErrors = BehaviorSubject.create<List<AuthFieldErrorType>>()
    private val showLoading = BehaviorSubject.create<Boolean>()

    /**
     * Event subjects: nothing is buffered, so an event emitted while no view is subscribed is
     * lost.
     */
    private val accountExistsEvents = PublishSubject.create<Unit>()
    private val authenticationResult = PublishSubject.create<AuthenticationResult>()
    private val resetPasswordEvents = PublishSubject.create<String>()
    private val showRegistrationFormEvents = PublishSubject.create<Unit>()
    private val errorMessageEvents = PublishSubject.create<String>()
    private val googleSignOutEvents = PublishSubject.create<Unit>()

    /**
     * Holds every subscription started here so that onCleared can cancel any network work still
     * running.
     */
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Observables
     */
    fun observeBannerUrl(): Observable<String> = bannerUrl.hide()
    fun observeAllowSignUp(): Observable<Boolean> = allowSignUp.hide()
    fun observeShowBase(): Observable<ViewActionData> = showBase.hide()
    fun observeShowSignIn(): Observable<ViewActionData> = showSignIn.hide()
    fun observeShowSignUp(): Observable<ViewActionData> = showSignUp.hide()
    fun observeSignInEmail(): Observable<String> = signInEmail.hide()
    fun observeSignInPassword(): Observable<String> = signInPassword.hide()
    fun observeSignUpFullName(): Observable<String> = signUpFullName.hide()
    fun observeSignUpEmail(): Observable<String> = signUpEmail.hide()
    fun observeSignUpPassword(): Observable<String> = signUpPassword.hide()
    fun observeSignInValidationErrors(): Observable<List<AuthFieldErrorType>> =
        signInValidationErrors.hide()
    fun observeSignUpValidationErrors(): Observable<List<AuthFieldErrorType>> =
        signUpValidationErrors.hide()
    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()
    fun observeAccountExistsEvents(): Observable<Unit> = accountExistsEvents.hide()
    fun observeAuthenticationResult(): Observable<AuthenticationResult> = authenticationResult.hide()
    fun observeResetPasswordEvents(): Observable<String> = resetPasswordEvents.hide()
    fun observeShowRegistrationFormEvents(): Observable<Unit> = showRegistrationFormEvents.hide()
    fun observeErrorMessageEvents(): Observable<String> = errorMessageEvents.hide()
    fun observeGoogleSignOutEvents(): Observable<Unit> = googleSignOutEvents.hide()


    /**
     * Loads the current event config and shows the base view
     */
    fun supplyData(allowChangeEvent: Boolean) {
        // Stored before the async load so that getViewActionData sees it whichever show method
        // runs first.
        this.allowChangeEvent = allowChangeEvent
        disposables + getEventConfigUseCase
            .getEventConfigForCurrentEvent()
            .subscribeOn(Schedulers.io())
            .subscribe({
                eventConfig = it
                // On failure nothing here is set and eventConfig stays uninitialised; only the
                // error message is emitted.
                bannerUrl.onNext(it.bannerUrl)
                allowSignUp.onNext(it.eventPrivacy.allowSignUp)
                // The base view is shown only after the config has arrived, so allowSignUp in its
                // ViewActionData reflects the event's privacy setting.
                handleShowBaseView()
            }, { errorMessageEvents.onNext(it.message.orEmpty()) })
    }

    /**
     * Attempt to sign in with the sign in values and update the view
     * If the input is invalid, update the view to show the error
     */
    fun signIn() {
        // Missing values become "", so an untouched field is checked by the validator as blank
        // rather than skipped.
        val email = signInEmail.value.orEmpty()
        val password = signInPassword.value.orEmpty()

        val errors = mutableListOf<AuthFieldErrorType>().apply {
            authInputValidator.validateEmailOrName(email)?.let { add(it) }
            authInputValidator.validatePassword(password)?.let { add(it) }
        }
        when {
            // Invalid input only publishes the errors and never calls the account manager; the
            // whole list replaces any earlier errors.
            errors.isNotEmpty() -> signInValidationErrors.onNext(errors)
            else -> disposables + accountManager.signIn(email, password)
                .doOnSubscribe {
                    // These analytics hooks wrap only the account call, so "complete" is recorded
                    // before the user fetch and registration check in handleSignInFlow, which can
                    // still fail.
                    analyticsManager.recordSignInEvent(SignInType.EMAIL, "start")
                }
                .doOnComplete {
                    analyticsManager.recordSignInEvent(SignInType.EMAIL, "complete")
                }
                .handleSignInFlow(fromSso = false)
        }
    }

    /**
     * Precondition: supplyData has completed, since eventConfig.eventId is read while the call is
     * built.
     */
    fun signInWithSso(signInType: SignInType, token: String, email: String, appId: String?) {
        disposables + accountManager.signInWithSso(signInType, token, email, appId, eventConfig.eventId)
            .doOnSubscribe {
                analyticsManager.recordSignInEvent(SignInType.GOOGLE, "start")
            }
            .doOnComplete {
                analyticsManager.recordSignInEvent(SignInType.GOOGLE, "complete")
            }
            .handleSignInFlow(fromSso = true)
    }

    /**
     * Attempting to sign up with the sign up values and update the view
     * If the input is invalid, update the view to show the error
     */
    fun signUp() {
        val fullName = signUpFullName.value.orEmpty()
        val email = signUpEmail.value.orEmpty()
        val password = signUpPassword.value.orEmpty()

        val errors = mutableListOf<AuthFieldErrorType>().apply {
            authInputValidator.validateName(fullName)?.let { add(it) }
            authInputValidator.validateEmail(email)?.let { add(it) }
            authInputValidator.validatePassword(password)?.let { add(it) }
        }
        when {
            errors.isNotEmpty() -> signUpValidationErrors.onNext(errors)
            else -> {
                // Loading is switched on here because the sign-up call runs before
                // handleSignInFlow, which would otherwise set it.
                showLoading.onNext(true)
                disposables + accountManager.signUp(fullName, email, password)
                    .subscribe({
                        // After sign-up succeeds, the credentials are copied into the sign-in
                        // fields and signIn() runs, so the new account goes through the normal
                        // sign-in flow and its validation again.
                        signInEmail.onNext(email)
                        signInPassword.onNext(password)
                        signIn()
                    }, {
                        handleSignInSignUpError(it, fromSignIn = false, fromSso = false)
                    })
            }
        }
    }

    /**
     * Makes the same account manager call as signInWithSso but records no analytics events; it has
     * the same eventConfig precondition.
     */
    fun signUpWithSso(signInType: SignInType, token: String, email: String, appId: String?) {
        disposables + accountManager.signInWithSso(signInType, token, email, appId, eventConfig.eventId)
            .handleSignInFlow(fromSso = true)
    }

    /**
     * Handle email input and update the view
     */
    fun signInEmailInput(email: String) {
        // Typing clears only the listed error types and does not re-validate, so an error
        // disappears as soon as the field is edited, even if the field is still blank.
        signInEmail.onNext(email)
        updateSignInValidationErrorsAfterInput(
            listOf(
                AuthFieldErrorType.BLANK_EMAIL_NAME
            )
        )
    }

    /**
     * Handle password input and update the view
     */
    fun signInPasswordInput(password: String) {
        signInPassword.onNext(password)
        updateSignInValidationErrorsAfterInput(
            listOf(
                AuthFieldErrorType.BLANK_PASSWORD
            )
        )
    }

    /**
     * Handle full name input and update the view
     */
    fun signUpFullNameInput(fullName: String) {
        signUpFullName.onNext(fullName)
        updateSignUpValidationErrorsAfterInput(
            listOf(
                AuthFieldErrorType.BLANK_NAME
            )
        )
    }

    /**
     * Handle email input and update the view
     */
    fun signUpEmailInput(email: String) {
        // Both email errors are cleared. For example, [BLANK_NAME, INVALID_EMAIL] becomes
        // [BLANK_NAME] after any email input.
        signUpEmail.onNext(email)
        updateSignUpValidationErrorsAfterInput(
            listOf(
                AuthFieldErrorType.BLANK_EMAIL,
                AuthFieldErrorType.INVALID_EMAIL
            )
        )
    }

    /**
     * Handle password input and update the view
     */
    fun signUpPasswordInput(password: String) {
        signUpPassword.onNext(password)
        updateSignUpValidationErrorsAfterInput(
            listOf(
                AuthFieldErrorType.BLANK_PASSWORD
            )
        )
    }

    fun handleShowBaseView() {
        when (appType) {
            AppType.SINGLE -> showBase.onNext(getViewActionData())
            else -> showBase.onNext(getViewActionData())
        }
    }

    fun handleShowSignInView() {
        showSignIn.onNext(getViewActionData())
    }

    fun handleShowSignUpView() {
        showSignUp.onNext(getViewActionData())
    }

    /**
     * Before the config loads, allowSignUp has no value and falls back to false. allowChangeEvent
     * is true only when the app type is not SINGLE and supplyData was given true.
     */
    private fun getViewActionData(): ViewActionData = ViewActionData(
        allowSignUp = allowSignUp.value ?: false,
        allowChangeEvent = appType != AppType.SINGLE && allowChangeEvent
    )

    /**
     * On account exists, set the sign in email to the email used during sign up
     * and show the sign in view
     */
    fun handleSignInFromAccountExists() {
        // If nothing was typed in sign-up, the sign-in email is set to "" rather than left
        // unchanged.
        val email = signUpEmail.value ?: ""
        signInEmail.onNext(email)
        handleShowSignInView()
    }

    /**
     * On account exists, emit a reset password event with the email used during sign up
     */
    fun handleResetPasswordFromAccountExists() {
        val email = signUpEmail.value ?: ""
        resetPasswordEvents.onNext(email)
    }

    fun handleRegistrationFormCompleted() {
        // true makes the later result REGISTRATION_COMPLETE instead of AUTHENTICATION_COMPLETE.
        getInitialData(true)
    }

    fun handleRegistrationFormSkipped() {
        // A null error runs only the cleanup: it deletes the current user, signs out of Google and
        // hides loading, without showing a message. The cleanup comes before the result is
        // emitted.
        handleSignInSignUpError(null, fromSignIn = true, fromSso = true)
        authenticationResult.onNext(AuthenticationResult.REGISTRATION_SKIPPED)
    }

    fun handleRegistrationFormCancelled() {
        handleSignInSignUpError(null, fromSignIn = true, fromSso = true)
        authenticationResult.onNext(AuthenticationResult.REGISTRATION_CANCELED)
    }

    private fun getInitialData(fromRegistration: Boolean) {
        // Reached either from a completed registration form or directly from handleSignInFlow when
        // no form is required; loading is still on from that flow.
        disposables + fetchEventDataUseCase.fetchInitialEventData()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // Reset the last update time before fetching the event data
                prefManager.lastUpdateTime = 0L
            }
            .doOnEvent { showLoading.onNext(false) }
            .subscribe({
                authenticationResult.onNext(
                    when (fromRegistration) {
                        true -> AuthenticationResult.REGISTRATION_COMPLETE
                        false -> AuthenticationResult.AUTHENTICATION_COMPLETE
                    }
                )
            }, {
                // A failure here emits only a message; the user is not deleted, unlike the sign-in
                // failure path.
                errorMessageEvents.onNext(it.message ?: "")
            })
    }

    /**
     * fromSignIn chooses the wording of the error message; fromSso decides whether Google sign-out
     * is requested.
     */
    private fun handleSignInSignUpError(error: Throwable?, fromSignIn: Boolean, fromSso: Boolean) {
        // The current user is deleted whenever sign in or sign up does not finish
        disposables + modifyUserUseCase.deleteCurrentUser()
            .subscribeOn(Schedulers.io())
            .subscribe(
                {},
                {}
            )
        // Lets the view sign out of Google as well, so that a later SSO attempt is not left
        // holding the abandoned Google session.
        if (fromSso) {
            googleSignOutEvents.onNext(Unit)
        }
        showLoading.onNext(false)
        // A null error, as from the registration skip and cancel handlers, ends here with no
        // message.
        error?.let {
            when {
                // The view can answer this event with handleSignInFromAccountExists or
                // handleResetPasswordFromAccountExists, both of which reuse the sign-up email.
                authenticationResponseHandler.isAccountExistsError(it) -> {
                    accountExistsEvents.onNext(Unit)
                }
                else -> {
                    val errorMessage = authenticationResponseHandler.getErrorMessage(
                        it, fromSignIn
                    )
                    errorMessageEvents.onNext(errorMessage)
                }
            }
        }
    }

    /**
     * Removes the given errors from the sign in validation errors after input on those fields
     */
    private fun updateSignInValidationErrorsAfterInput(errorsToRemove: List<AuthFieldErrorType>) {
        // The current list is re-emitted only when the input actually removes something, so
        // subscribers do not see a repeat of an unchanged list.
        val currErrors = signInValidationErrors.value ?: emptyList()
        if (!currErrors.isNullOrEmpty()) {
            if (currErrors.intersect(errorsToRemove).isNotEmpty()) {
                signInValidationErrors.onNext(currErrors.minus(errorsToRemove))
            }
        }
    }

    /**
     * Removes the given errors from the sign up validation errors after input on those fields
     */
    private fun updateSignUpValidationErrorsAfterInput(errorsToRemove: List<AuthFieldErrorType>) {
        val currErrors = signUpValidationErrors.value ?: emptyList()
        if (!currErrors.isNullOrEmpty()) {
            if (currErrors.intersect(errorsToRemove).isNotEmpty()) {
                signUpValidationErrors.onNext(currErrors.minus(errorsToRemove))
            }
        }
    }

    /**
     * Shared tail of every sign-in: runs the auth Completable on the io scheduler, then fetches
     * the user, then checks the registration form. An error at any step ends in
     * handleSignInSignUpError with fromSignIn = true.
     */
    private fun Completable.handleSignInFlow(fromSso: Boolean): Disposable =
        subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // Turned off later by getInitialData, by the error handler, or by the registration
                // form handlers; it stays on while the form is shown.
                showLoading.onNext(true)
            }
            .andThen(Completable.defer { getUserUseCase.fetchCurrentUser("") })
            .andThen(getRegistrationFormUseCase.checkShowRegistrationForm())
            .subscribe(
                {
                    // defer makes fetchCurrentUser run only after authentication completes.
                    // checkShowRegistrationForm() is called when the chain is built, but what it
                    // returns is subscribed to only after the user fetch.
                    when (it) {
                        GetRegistrationFormUseCase.CheckRegistrationResult.SHOW_REGISTRATION -> {
                            // Loading stays on; the flow continues when the view calls
                            // handleRegistrationFormCompleted, Skipped or Cancelled.
                            showRegistrationFormEvents.onNext(Unit)
                        }
                        GetRegistrationFormUseCase.CheckRegistrationResult.NOT_REQUIRED -> {
                            getInitialData(false)
                        }
                        else -> {}
                    }
                }, {
                    handleSignInSignUpError(it, fromSignIn = true, fromSso = fromSso)
                }
            )
}
