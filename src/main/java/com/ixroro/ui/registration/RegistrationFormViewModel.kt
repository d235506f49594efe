package com.ixroro.ui.registration

import androidx.lifecycle.ViewModel

import com.ixroro.models.registration.RegistrationFormFieldData
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.registration.GetRegistrationFormUseCase
import com.ixroro.repositories.registration.ModifyRegistrationFormUseCase
import com.ixroro.utils.extensions.plus

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

class RegistrationFormViewModel @Inject constructor(
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val getRegistrationFormUseCase: GetRegistrationFormUseCase,
    private val modifyRegistrationFormUseCase: ModifyRegistrationFormUseCase
) : ViewModel() {
    // Composite disposables container
    private val disposables = CompositeDisposable()

    // Form data
    private val formData = BehaviorSubject.create<List<RegistrationFormFieldData>>()

    // Determines whether the registration form is mandatory or not
    private val isMandatory = BehaviorSubject.create<Boolean>()

    // Shows loading when true
    private val showLoading = BehaviorSubject.create<Boolean>()

    // Emits an error message whenever loading or saving fails
    private val errorMessage = PublishSubject.create<String>()

    // Emits an event whenever the form has been saved
    private val formSavedEvents = PublishSubject.create<Unit>()

    init {
        // Loading starts when the view model is created, and onCleared disposes this subscription
        // through disposables.
        disposables + getEventConfigUseCase.getEventConfigForCurrentEvent()
            .doOnSubscribe {
                showLoading.onNext(true)
            }.flatMap {
                // Store whether the registration form is mandatory or not
                isMandatory.onNext(!it.isRegistrationFormSkippable)

                getRegistrationFormUseCase.getRegistrationForm(it)
            }.subscribeOn(Schedulers.io())
            .subscribe({
                showLoading.onNext(false)
                // formData is a BehaviorSubject, so a late observer gets the last loaded form at
                // once.
                formData.onNext(it)
            }, {
                showLoading.onNext(false)
                // A throwable with no message gives an empty string, not null.
                errorMessage.onNext(it.message.orEmpty())
            })
    }

    fun observeFormData(): Observable<List<RegistrationFormFieldData>> = formData.hide()

    fun observeIsMandatory(): Observable<Boolean> = isMandatory.hide()

    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()

    fun observeErrorMessage(): Observable<String> = errorMessage.hide()

    fun observeFormSavedEvents(): Observable<Unit> = formSavedEvents.hide()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun handleFormFieldChanged(data: RegistrationFormFieldData) {

    }

    fun saveForm() {
        // First validates the form and return the form data to update it's state
        val result = modifyRegistrationFormUseCase.validateForm(formData.value.orEmpty())

        // The validated fields are emitted even when validation fails, so the UI can show each
        // field's state.
        formData.onNext(result.second)

        // Saving happens only when validation passes; otherwise no loading or saved event is
        // emitted.
        if (result.first) {
            // If form has been validated then save the form
            disposables + modifyRegistrationFormUseCase.saveRegistrationForm(formData.value.orEmpty())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    showLoading.onNext(true)
                }
                .subscribe({
                    showLoading.onNext(false)
                    formSavedEvents.onNext(Unit)
                }, {
                    showLoading.onNext(false)
                    errorMessage.onNext(it.message.orEmpty())
                })
        }
    }
}
