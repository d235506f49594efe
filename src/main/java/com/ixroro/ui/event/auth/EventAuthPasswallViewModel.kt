/*
 * Drives a screen where the user enters a passwall value for an event and signs in with it. The
 * view passes input in through supplyData, signIn and the handle methods, and reads results
 * through the observe methods. Those expose behavior subjects for screen state and publish
 * subjects for one-shot navigation and error events. supplyData must run first, because it sets
 * the lateinit baseUrl that sign-in, the contact link and the data fetch all use. A successful
 * sign-in is followed by a registration check, whose result either picks the next screen or starts
 * a fetch of initial event data that ends by showing the schedule.
 */
package com.ixroro.ui.event.auth

import androidx.lifecycle.ViewModel
import com.ixroro.getAppType
import com.ixroro.models.config.AppType
import com.ixroro.models.event.EventSearchItem
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.config.ModifyEventConfigUseCase
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.registration.GetRegistrationFormUseCase
import com.ixroro.ui.auth.AuthFieldErrorType
import com.ixroro.ui.auth.AuthInputValidator
import com.ixroro.utils.extensions.plus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/**
 * Component Class ViewModel for the EventAuthPasswall Screen.
 */
class EventAuthPasswallViewModel @Inject constructor(
    private val accountManager: AccountManager,
    private val prefManager: PrefManager,
    private val fetchEventDataUseCase: FetchEventDataUseCase,
    private val modifyEventConfigUseCase: ModifyEventConfigUseCase,
    private val getRegistrationFormUseCase: GetRegistrationFormUseCase,
    private val authInputValidator: AuthInputValidator
) : ViewModel() {

    /**
     * Holds the subscriptions started by sign-in, cancellation and the data fetch, and is disposed
     * when the view model is cleared.
     */
    private val disposables = CompositeDisposable()

    /**
     * Behavior subjects replay their latest value to each new subscriber, so they carry screen
     * state; the publish subjects below deliver only to current subscribers, so they carry
     * one-shot events.
     */
    private val displayEventData = BehaviorSubject.create<DisplayEventData>()
    /**
     * Starts empty, so a signIn before any input reads null and validates an empty string.
     */
    private val passwall = BehaviorSubject.create<String>()
    private val showLoading = BehaviorSubject.create<Boolean>()
    private val inputValidationErrors = BehaviorSubject.create<List<AuthFieldErrorType>>()
    private val errorMessageEvents = PublishSubject.create<String>()
    private val showAuthenticationEvents = PublishSubject.create<Unit>()
    private val showRegistrationFormEvents = PublishSubject.create<Unit>()
    private val showScheduleEvents = PublishSubject.create<Unit>()
    private val showContactOrganizerEvents = PublishSubject.create<String>()
    private val closeScreenEvents = PublishSubject.create<Unit>()

    /**
     * Set only in supplyData; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var baseUrl: String
    private var eventSearch: EventSearchItem? = null

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun observeDisplayEventData(): Observable<DisplayEventData> =
        displayEventData.hide()

    fun observePasswall(): Observable<String> =
        passwall.hide()

    fun observeShowLoading(): Observable<Boolean> =
        showLoading.hide()

    fun observeInputValidationErrors(): Observable<List<AuthFieldErrorType>> =
        inputValidationErrors.hide()

    fun observeErrorMessageEvents(): Observable<String> =
        errorMessageEvents.hide()

    fun observeShowAuthenticationEvents(): Observable<Unit> =
        showAuthenticationEvents.hide()

    fun observeShowRegistrationFormEvents(): Observable<Unit> =
        showRegistrationFormEvents.hide()

    fun observeShowScheduleEvents(): Observable<Unit> =
        showScheduleEvents

    fun observeShowContactOrganizerEvents(): Observable<String> =
        showContactOrganizerEvents.hide()

    fun observeCloseScreenEvents(): Observable<Unit> =
        closeScreenEvents.hide()

    /**
     * A null item gives an empty baseUrl and display data with no avatar and an empty title and
     * date range.
     */
    fun supplyData(eventSearch: EventSearchItem?) {
        this.eventSearch = eventSearch
        this.baseUrl = eventSearch?.baseUrl ?: ""
        generateDisplayEventData()
    }

    fun signIn() {
        val passwallValue = passwall.value ?: ""

        val validationErrors = mutableListOf<AuthFieldErrorType>()
        // The validator returns one error or null, and only a non-null result is collected.
        authInputValidator.validatePasswall(passwallValue)?.let(validationErrors::add)

        // Any validation error is published and stops sign-in before any network call.
        if (validationErrors.isNotEmpty()) {
            inputValidationErrors.onNext(validationErrors)
            return
        }

        // andThen runs the registration check only after the passwall sign-in completes, and a
        // failure in either step skips straight to the error callback. There is no observeOn, so
        // the result callbacks run on the io thread.
        accountManager.signInWithPasswall(
            baseUrl,
            passwallValue
        )
            .andThen(getRegistrationFormUseCase.checkShowRegistrationForm(baseUrl, true))
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading.onNext(true) }
            .doOnError { showLoading.onNext(false) }
            .subscribe(
                { checkRegistrationResult ->
                    showLoading.onNext(false)

                    // NOT_REQUIRED needs no further screen, so event data is fetched and the
                    // schedule follows; any other result leaves the screen unchanged.
                    when (checkRegistrationResult) {
                        GetRegistrationFormUseCase.CheckRegistrationResult.SHOW_AUTH ->
                            showAuthenticationEvents.onNext(Unit)
                        GetRegistrationFormUseCase.CheckRegistrationResult.SHOW_REGISTRATION ->
                            showRegistrationFormEvents.onNext(Unit)
                        GetRegistrationFormUseCase.CheckRegistrationResult.NOT_REQUIRED -> {
                            getInitialData()
                        }
                        else -> {
                        }
                    }
                },
                { error ->
                    errorMessageEvents.onNext(error.message ?: "")
                }
            )
            .let { disposables.plus(it) }
    }

    fun handleContactOrganizer() {
        // With an empty baseUrl, as after supplyData(null), this emits "/contact".
        showContactOrganizerEvents.onNext("$baseUrl/contact")
    }

    fun handlePasswallInput(passwall: String) {
        this.passwall.onNext(passwall)

        // Typing clears a shown blank-passwall error without revalidating; the new value is
        // checked only on the next signIn.
        updateValidationErrorsAfterInput(listOf(AuthFieldErrorType.BLANK_PASSWALL))
    }

    fun handleAuthAndRegistrationCompleted() {
        showScheduleEvents.onNext(Unit)
    }

    fun handleRegistrationFormCompleted() {
        getInitialData()
    }

    fun handleRegistrationFormCancelled() {
        // Loading is hidden whether the delete succeeds or fails, and a failure publishes no error
        // message.
        modifyEventConfigUseCase.deleteEventConfigForCurrentEvent()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading.onNext(true) }
            .subscribe(
                { showLoading.onNext(false) },
                { showLoading.onNext(false) }
            )
            .let { disposables.plus(it) }
    }

    private fun getInitialData() {
        // On success the schedule is shown; on failure the error's message, or an empty string
        // when it has none, is published.
        fetchEventDataUseCase.fetchInitialEventData(baseUrl)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                showLoading.onNext(true)
                // Reset to 0 each time the fetch is subscribed, before any data arrives.
                prefManager.lastUpdateTime = 0
            }
            .doOnEvent { showLoading.onNext(false) }
            .subscribe(
                { showScheduleEvents.onNext(Unit) },
                { error -> errorMessageEvents.onNext(error.message ?: "") }
            )
            .let { disposables.plus(it) }
    }

    /**
     * Both app-type branches build the same data from the first thumbnail, the title and the date
     * range of the supplied item.
     */
    private fun generateDisplayEventData() {
        displayEventData.onNext(
            when (getAppType() == AppType.MULTI
                || getAppType() == AppType.SINGLE) {
                true -> DisplayEventData(
                    avatarUrl = eventSearch?.thumbnails?.firstOrNull()?.url,
                    title = eventSearch?.title ?: "",
                    dateRange = eventSearch?.dateRange ?: ""
                )
                false -> {
                    DisplayEventData(
                        avatarUrl = eventSearch?.thumbnails?.firstOrNull()?.url,
                        title = eventSearch?.title ?: "",
                        dateRange = eventSearch?.dateRange ?: ""
                    )
                }
            }
        )
    }

    private fun updateValidationErrorsAfterInput(errorsToRemove: List<AuthFieldErrorType>) {
        // Example: current errors [BLANK_PASSWALL] and removal list [BLANK_PASSWALL] intersect, so
        // an empty list is published. With no current errors, or none in common, nothing is
        // published.
        val currentValidationErrors = inputValidationErrors.value ?: emptyList()

        if (currentValidationErrors.isNotEmpty()) {
            val errorFound = currentValidationErrors.intersect(errorsToRemove)
            if (errorFound.isNotEmpty()) {
                inputValidationErrors.onNext(currentValidationErrors - errorsToRemove)
            }
        }
    }

    /**
     * Header data for the screen; avatarUrl is null when the item has no thumbnails.
     */
    data class DisplayEventData(
        val avatarUrl: String?,
        val title: String,
        val dateRange: String
    )
}
