/*
 * Holds the reset-password state and sends the reset request. Email, loading and validation state
 * sit in BehaviorSubjects that replay their latest value to a new subscriber. Error and sent
 * events use PublishSubjects that reach only current subscribers. provideInitialData should come
 * first, because it sets the base URL the request uses.
 */
package com.ixroro.ui.auth

import androidx.lifecycle.ViewModel
import com.ixroro.repositories.AuthRepository
import com.ixroro.utils.extensions.plus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class ResetPasswordViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val authInputValidator: AuthInputValidator
) : ViewModel() {

    private val disposables = CompositeDisposable()

    private val email = BehaviorSubject.create<String>()
    private val showLoading = BehaviorSubject.create<Boolean>()

    private val inputValidationErrors = BehaviorSubject.create<List<AuthFieldErrorType>>()

    private val errorMessageEvents = PublishSubject.create<String>()
    private val resetEmailSentEvents = PublishSubject.create<Unit>()

    /**
     * Set by provideInitialData and passed to every request.
     */
    private var baseUrl = ""

    override fun onCleared() {
        // Disposing here cancels a reset request still in flight when the view model is cleared.
        disposables.dispose()

        super.onCleared()
    }

    /**
     * hide() exposes each subject as a plain Observable, so callers can read values but cannot
     * push them.
     */
    fun observeEmail(): Observable<String> = email.hide()

    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()
    fun observeInputValidationErrors(): Observable<List<AuthFieldErrorType>> =
            inputValidationErrors.hide()

    fun observeErrorMessageEvents(): Observable<String> = errorMessageEvents.hide()
    fun observeResetEmailSentEvents(): Observable<Unit> = resetEmailSentEvents.hide()

    fun provideInitialData(baseUrl: String, email: String) {
        this.baseUrl = baseUrl

        this.email.onNext(email)
    }

    fun emailInput(email: String) {
        this.email.onNext(email)
    }

    fun sendForgotPasswordEmail() {
        // Reads the latest email from the subject; if nothing was pushed yet, validation sees an
        // empty string.
        val email = email.value ?: ""

        //Validate it.
        val inputValidationErrors = mutableListOf<AuthFieldErrorType>()

        // The validator returns a nullable error type, and a null result means the email passed.
        authInputValidator.validateEmailOrName(email)?.let {
            inputValidationErrors.add(it)
        }

        //If errors, alert the view and stop.
        if (inputValidationErrors.isNotEmpty()) {
            // The error list is pushed only on this failure path.
            this.inputValidationErrors.onNext(inputValidationErrors)

            // Returning here skips the request, so invalid input never shows loading. Otherwise
            // the request below sets loading true when it is subscribed, and doOnEvent sets it
            // back to false on either success or error.
            return
        }

        //If valid, proceed  with the request.
        disposables + authRepository.sendForgotPasswordEmail(baseUrl, email, email)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { this.showLoading.onNext(true) }
            .doOnEvent { _, _ -> this.showLoading.onNext(false) }
            .subscribe(
                { _ ->
                    resetEmailSentEvents.onNext(Unit)
                },
                { t ->
                    errorMessageEvents.onNext(t.message.orEmpty())
                }
            )
    }
}
