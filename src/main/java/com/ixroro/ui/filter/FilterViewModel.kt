/*
 * Holds the filter screen's state. On creation it loads the filters into a subject that replays
 * the latest value, and it exposes that list, close-screen events and error messages as read-only
 * streams. Reset and save each run a use case and emit a close event when they succeed. Any
 * failure emits its message, or an empty string if the message is null. All subscriptions share
 * one CompositeDisposable, which is disposed in onCleared.
 */
package com.ixroro.ui.filter

import androidx.lifecycle.ViewModel
import com.ixroro.models.filter.FilterData
import com.ixroro.repositories.preferences.GetFiltersUseCase
import com.ixroro.repositories.preferences.ModifyFiltersUseCase
import com.ixroro.utils.extensions.plus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class FilterViewModel @Inject constructor(
        getFiltersUseCase: GetFiltersUseCase,
        private val modifyFiltersUseCase: ModifyFiltersUseCase
) : ViewModel() {

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Replays the latest list to late subscribers and lets save read it synchronously through
     * value.
     */
    private val filterData: BehaviorSubject<List<FilterData>> = BehaviorSubject.create()
    /**
     * Not replayed, so a subscriber that attaches after an emission misses it.
     */
    private val closeScreenEvents: PublishSubject<Unit> = PublishSubject.create()
    private val errorMessageEvents: PublishSubject<String> = PublishSubject.create()

    /**
     * No observeOn is applied, so results and errors are emitted on an io thread.
     */
    init {

        /* Retrieve filters, push to subscribers */
        disposables + getFiltersUseCase
                    .getFilters()
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { data -> filterData.onNext(data) },
                            { errorMessageEvents.onNext(it.message.orEmpty()) }
                    )
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun observeFilterData(): Observable<List<FilterData>> = filterData.hide()
    fun observeCloseScreenEvents(): Observable<Unit> = closeScreenEvents.hide()
    fun observeErrorMessageEvents(): Observable<String> = errorMessageEvents.hide()

    fun handleResetFilters() {
        disposables + modifyFiltersUseCase
                .resetFiltersToDefaultForCurrentEvent()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { closeScreenEvents.onNext(Unit) },
                        { errorMessageEvents.onNext(it.message.orEmpty()) }
                )
    }

    fun handleSaveFilters() {
        // Sends the last emitted list. If loading has not yet emitted, an empty list is saved.
        disposables + modifyFiltersUseCase
                .saveFiltersForCurrentEvent(filterData.value ?: listOf())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { closeScreenEvents.onNext(Unit) },
                        { errorMessageEvents.onNext(it.message.orEmpty()) }
                )
    }



}
