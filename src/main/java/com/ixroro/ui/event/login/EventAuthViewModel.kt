/*
 * Drives an event sign-in screen. The view pushes typed text, sign-in requests and
 * registration-form outcomes into this view model, and reads results back through the observe
 * methods. supplyData must run first, because it sets the event and the base URL that every link
 * and network step uses. An email or SSO sign-in runs on the io scheduler, then fetches the
 * current user and checks whether a registration form is needed. It then either asks the view to
 * show that form or loads initial event data and shows the schedule, and any failure deletes the
 * stored user and emits a sign-out or message event.
 */
package com.ixroro.ui.event.login

import androidx.lifecycle.ViewModel
import com.ixroro.getAppType
import com.ixroro.models.auth.SignInType
import com.ixroro.models.config.AppType
import com.ixroro.models.event.EventSearchItem
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.config.ModifyEventConfigUseCase
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.preferences.GetUserPreferencesUseCase
import com.ixroro.repositories.registration.GetRegistrationFormUseCase
import com.ixroro.repositories.user.GetUserUseCase
import com.ixroro.repositories.user.ModifyUserUseCase
import com.ixroro.ui.auth.AuthFieldErrorType
import com.ixroro.ui.auth.AuthInputValidator
import com.ixroro.utils.extensions.plus
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class EventAuthViewModel @Inject constructor(
    private val accountManager: AccountManager,
    private val analyticsManager: BaseAnalyticsRecorder,
    private val prefManager: PrefManager,
    private val getUserPreferencesUseCase: GetUserPreferencesUseCase,
    private val fetchEventDataUseCase: FetchEventDataUseCase,
    private val modifyEventConfigUseCase: ModifyEventConfigUseCase,
    private val getUserUseCase: GetUserUseCase,
    private val modifyUserUseCase: ModifyUserUseCase,
    private val getRegistrationFormUseCase: GetRegistrationFormUseCase,
    private val authInputValidator: AuthInputValidator
) : ViewModel() {

    /**
     * Holds every subscription started here, so onCleared can dispose them together when the view
     * model is cleared.
     */
    private val disposables = CompositeDisposable()
    
    private var eventSearch: EventSearchItem? = null
    /**
     * Set only by supplyData. Reading it earlier throws, so the contact, forgot-password and
     * sign-in paths depend on supplyData having run.
     */
    private lateinit var baseUrl: String

    /**
     * BehaviorSubjects replay their latest value to a new subscriber. The PublishSubjects below
     * carry one-shot events, which are lost if nobody is subscribed when they fire.
     */
    private val displayEventData = BehaviorSubject.create<DisplayEventData>()
    private val email = BehaviorSubject.create<String>()
    private val password = BehaviorSubject.create<String>()
    private val showLoading = BehaviorSubject.create<Boolean>()
    private val showUnauthorizedEventErrorEvents = BehaviorSubject.create<Unit>()
    private val showRegistrationFormEvents = PublishSubject.create<Unit>()
    /**
     * Current field errors. signIn replaces this list, and the input handlers only remove entries
     * from it.
     */
    private val inputValidationErrors = BehaviorSubject.create<List<AuthFieldErrorType>>()
    private val messageEvents = PublishSubject.create<String>()
    private val googleSignOutEvents = PublishSubject.create<Unit>()
    private val showScheduleEvents = PublishSubject.create<Unit>()
    private val showContactOrganizerEvents = PublishSubject.create<String>()
    private val showForgotPasswordEvents = PublishSubject.create<ForgotPasswordData>()
    private val closeScreenEvents = PublishSubject.create<Unit>()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * hide() hands out a plain Observable, so the view can read these streams but cannot push
     * values into the subjects.
     */
    fun observeDisplayEventData(): Observable<DisplayEventData> = displayEventData.hide()
    fun observeEmail(): Observable<String> = email.hide()
    fun observePassword(): Observable<String> = password.hide()
    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()
    fun observeShowUnauthorizedErrorEvents(): Observable<Unit> = showUnauthorizedEventErrorEvents.hide()
    fun observeShowRegistrationFormEvents(): Observable<Unit> = showRegistrationFormEvents.hide()
    fun observeInputValidationErrors(): Observable<List<AuthFieldErrorType>> = inputValidationErrors.hide()
    fun observeMessageEvents(): Observable<String> = messageEvents.hide()
    fun observeGoogleSignOutEvents(): Observable<Unit> = googleSignOutEvents.hide()
    fun observeShowScheduleEvents(): Observable<Unit> = showScheduleEvents
    fun observeShowContactOrganizerEvents(): Observable<String> = showContactOrganizerEvents.hide()
    fun observeShowForgotPasswordEvents(): Observable<ForgotPasswordData> = showForgotPasswordEvents.hide()
    fun observeCloseScreenEvents(): Observable<Unit> = closeScreenEvents.hide()

    fun supplyData(eventSearch: EventSearchItem?) {
        this.eventSearch = eventSearch
        // A null event leaves an empty base URL, so the contact link "$baseUrl/contact" becomes
        // just "/contact".
        baseUrl = this.eventSearch?.baseUrl ?: ""
        generateDisplayEventData()
    }

    fun handleEmailInput(email: String) {
        this.email.onNext(email)
        // Typing in the email field clears only a pending BLANK_EMAIL_NAME error. Other errors
        // stay until the next signIn.
        updateValidationErrorsAfterInput(listOf(AuthFieldErrorType.BLANK_EMAIL_NAME))
    }

    fun handlePasswordInput(password: String) {
        this.password.onNext(password)
        // Likewise clears only a pending BLANK_PASSWORD error.
        updateValidationErrorsAfterInput(listOf(AuthFieldErrorType.BLANK_PASSWORD))
    }

    fun handleContactOrganizer() {
        showContactOrganizerEvents.onNext("$baseUrl/contact")
    }

    fun handleForgotPassword() {
        // Pre-fills the forgot-password request with whatever has been typed, or an empty string
        // if the field was never touched.
        val emailText = this.email.value ?: ""
        showForgotPasswordEvents.onNext(ForgotPasswordData(baseUrl, emailText))
    }

    fun signIn() {
        val emailText = email.value ?: ""
        val passwordText = password.value ?: ""
        
        // Both fields are validated before any check, so every problem is reported at once. A null
        // result means the field passed.
        val nameEmailErrorType = authInputValidator.validateEmailOrName(emailText)
        val passwordErrorType = authInputValidator.validatePassword(passwordText)

        val errors = ArrayList<AuthFieldErrorType>()
        if (nameEmailErrorType != null) errors.add(nameEmailErrorType)
        if (passwordErrorType != null) errors.add(passwordErrorType)

        // With any error, only the error list is published and no network call is made. For
        // example, a blank password alone yields a one-item list.
        if (errors.isNotEmpty()) {
            inputValidationErrors.onNext(errors)
        } else {
            // The start and complete analytics events wrap only the account sign-in step, not the
            // user fetch or the registration check that handleSignIn chains after it.
            val signIn = accountManager.signIn(emailText, passwordText)
                .doOnSubscribe { _ ->
                    analyticsManager.recordSignInEvent(SignInType.EMAIL, "start")
                }
                .doOnComplete {
                    analyticsManager.recordSignInEvent(SignInType.EMAIL, "complete")
                }
            disposables.plus(signIn.handleSignIn())
        }
    }

    fun signInWithSso(signInType: SignInType, token: String, email: String, appId: String?) {
        // The stored current event ID is read first so it can stand in when no event was supplied.
        // Analytics record this path under SignInType.GOOGLE.
        val signInWithSso = getUserPreferencesUseCase.getCurrentEventId()
            .flatMapCompletable { currentEventId ->
                // Prefer the event being signed into; fall back to the stored current event
                var eventIdArg: String? = eventSearch?.id
                if (eventIdArg == null) {
                    eventIdArg = currentEventId
                }
                accountManager.signInWithSso(signInType, token, email, appId, eventIdArg)
            }
            .doOnSubscribe { _ -> analyticsManager.recordSignInEvent(SignInType.GOOGLE, "start") }
            .doOnComplete { analyticsManager.recordSignInEvent(SignInType.GOOGLE, "complete") }
        // Passing true routes failures through the SSO branch of handleSignInError, which also
        // emits a Google sign-out event.
        disposables.plus(signInWithSso.handleSignIn(true))
    }

    /**
     * Sign-in has already finished when the form is completed, so only the initial event data
     * still needs loading.
     */
    fun handleRegistrationFormCompleted() {
        getInitialData()
    }

    fun handleRegistrationFormCancelled() {
        // Deletes the current event's config and turns the loading flag on for the call, then off
        // again on success or failure.
        disposables.plus(modifyEventConfigUseCase.deleteEventConfigForCurrentEvent()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading.onNext(true) }
            .subscribe({ showLoading.onNext(false) }, { showLoading.onNext(false) }))
        // Runs at once without waiting for the deletion. It treats cancellation like an SSO
        // failure: the stored user is deleted and a Google sign-out is emitted, but no message is
        // shown.
        handleSignInError(true, false)
    }

    private fun getInitialData() {
        // doOnEvent clears the loading flag on both completion and error. Success opens the
        // schedule, and any error is shown as an unauthorized-event error.
        disposables.plus(fetchEventDataUseCase.fetchInitialEventData(baseUrl)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { _ ->
                showLoading.onNext(true)
                prefManager.lastUpdateTime = 0L
            }
            .doOnEvent { showLoading.onNext(false) }
            .subscribe(
                { showScheduleEvents.onNext(Unit) },
                { throwable -> showUnauthorizedEventErrorEvents.onNext(Unit) }
            ))
    }

    /**
     * Builds the header from the first thumbnail URL, the title and the date range. With no event,
     * the avatar is null and both texts are empty.
     */
    private fun generateDisplayEventData() {
        val displayData = if (getAppType() == AppType.MULTI || getAppType() == AppType.SINGLE) {
            DisplayEventData(
                eventSearch?.thumbnails?.firstOrNull()?.url,
                eventSearch?.title ?: "",
                eventSearch?.dateRange ?: ""
            )
        } else {
            DisplayEventData(
                eventSearch?.thumbnails?.firstOrNull()?.url,
                eventSearch?.title ?: "",
                eventSearch?.dateRange ?: ""
            )
        }
        displayEventData.onNext(displayData)
    }

    /**
     * Publishes only when some listed error is present, so a keystroke with nothing to clear does
     * not re-emit the list. For example, [BLANK_EMAIL_NAME, BLANK_PASSWORD] minus [BLANK_PASSWORD]
     * emits [BLANK_EMAIL_NAME].
     */
    private fun updateValidationErrorsAfterInput(errorsToRemove: List<AuthFieldErrorType>) {
        val currentErrors = inputValidationErrors.value ?: emptyList()
        if (currentErrors.isNotEmpty()) {
            val intersection = currentErrors.intersect(errorsToRemove)
            if (intersection.isNotEmpty()) {
                inputValidationErrors.onNext(currentErrors.minus(errorsToRemove))
            }
        }
    }

    private fun handleSignInError(fromSso: Boolean, showErrorMessage: Boolean) {
        // The stored user is deleted on every failure path, and both its result and its error are
        // ignored.
        disposables.plus(modifyUserUseCase.deleteCurrentUser()
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { }))
        
        // SSO failures always emit a Google sign-out. The message text depends on the path, and
        // showErrorMessage set to false, as on registration cancel, shows none.
        if (fromSso) {
            googleSignOutEvents.onNext(Unit)
            if (showErrorMessage) {
                messageEvents.onNext("This is a private event. Please contact the event organiser for an invite.")
            }
        } else if (showErrorMessage) {
            messageEvents.onNext("Please check email and password and try again.")
        }
    }

    /**
     * Chains a sign-in Completable into the post-login flow. defer makes the fetchCurrentUser call
     * only after the sign-in completes. checkShowRegistrationForm, by contrast, is called while
     * the chain is built, though its result is subscribed only after the user fetch. doOnError
     * clears loading before handleSignInError runs.
     */
    private fun Completable.handleSignIn(fromSso: Boolean = false): Disposable {
        return this
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { _ -> showLoading.onNext(true) }
            .andThen(Completable.defer { getUserUseCase.fetchCurrentUser(baseUrl) })
            .andThen(
                getRegistrationFormUseCase.checkShowRegistrationForm(baseUrl, false)
            )
            .doOnError { _ -> showLoading.onNext(false) }
            .subscribe(
                { result ->
                    if (result == GetRegistrationFormUseCase.CheckRegistrationResult.SHOW_REGISTRATION) {
                        // Loading is cleared here only for the form branch. On the other branch,
                        // getInitialData keeps it on and clears it itself.
                        showLoading.onNext(false)
                        showRegistrationFormEvents.onNext(Unit)
                    } else {
                        getInitialData()
                    }
                },
                { handleSignInError(fromSso, true) }
            )
    }

    /**
     * Header content for the screen. avatarUrl is null when the event has no thumbnail.
     */
    data class DisplayEventData(
        val avatarUrl: String?,
        val title: String,
        val dateRange: String
    )

    /**
     * Carried by forgot-password events, so the view gets both the event base URL and the typed
     * email.
     */
    data class ForgotPasswordData(
        val baseUrl: String,
        val email: String
    )
}
