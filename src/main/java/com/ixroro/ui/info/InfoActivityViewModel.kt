/*
 * Loads the current event's config and custom page and offers them to the info screen as Rx
 * streams, along with a loading flag, error messages and a request to open event search. On
 * construction it either refreshes the event data first, with the loading flag raised around that
 * work, or reads the stored config and page directly. Both paths zip the two reads into one
 * InfoData, which drops the page unless the config enables it. The work is held in a
 * CompositeDisposable that is disposed when the ViewModel is cleared.
 */
package com.ixroro.ui.info

import androidx.lifecycle.ViewModel
import com.ixroro.models.CustomPage
import com.ixroro.models.config.EventConfig
import com.ixroro.network.DeletedEventErrorHandler
import com.ixroro.repositories.assets.GetCustomPageUseCase
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.data.DeleteEventDataUseCase
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.utils.extensions.plus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class InfoActivityViewModel @Inject constructor(
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val deleteEventDataUseCase: DeleteEventDataUseCase,
    private val fetchEventDataUseCase: FetchEventDataUseCase,
    private val getCustomPageUseCase: GetCustomPageUseCase
) : ViewModel() {

    private val disposables = CompositeDisposable()

    data class InfoData(val eventConfig: EventConfig, val customPage: CustomPage?)

    /**
     * Behavior subjects replay their latest value, so a screen that subscribes after a load still
     * receives the current data and loading state.
     */
    private val infoData = BehaviorSubject.create<InfoData>()
    private val showLoading = BehaviorSubject.create<Boolean>()
    /**
     * Publish subjects deliver one-off events only to observers that are subscribed at the moment
     * of emission.
     */
    private val errorMessageEvents = PublishSubject.create<String>()
    private val showEventSearchEvents = PublishSubject.create<Unit>()

    init {
        // The stored-data branch never emits a loading state, so showLoading only gets values when
        // a refresh runs.
        if (fetchEventDataUseCase.needToRefreshData()) {
            refreshData()
        } else {
            disposables + Singles
                .zip(getEventConfigUseCase.getEventConfigForCurrentEvent(), getCustomPageUseCase.getCustomPageForCurrentEvent())
                .subscribeOn(Schedulers.io())
                .subscribe({ pair ->
                    val config = pair.first
                    val page = pair.second

                    // An absent page is passed as null, so the other rows still show.
                    notifyConfigFetched(config, page.readValue())
                }, {
                    errorMessageEvents.onNext(it.message.orEmpty())
                })
        }
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun observeInfoData(): Observable<InfoData> = infoData.hide()

    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()

    fun observeErrorMessageEvents(): Observable<String> = errorMessageEvents.hide()

    fun observeShowEventSearchEvents(): Observable<Unit> = showEventSearchEvents.hide()

    private fun refreshData() {
        disposables + fetchEventDataUseCase.refreshEventData()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading.onNext(true) }
            .andThen(Singles.zip(getEventConfigUseCase.getEventConfigForCurrentEvent(), getCustomPageUseCase.getCustomPageForCurrentEvent()))
            .doOnEvent { _, _ -> showLoading.onNext(false) }
            .subscribe({ pair ->
                val config = pair.first
                val page = pair.second

                notifyConfigFetched(config, page.readValue())
            },
                DeletedEventErrorHandler(
                    deleteEventDataUseCase,
                    {
                        showEventSearchEvents.onNext(Unit)
                    },
                    {
                        errorMessageEvents.onNext(it?.message.orEmpty())
                    }
                ))
    }

    private fun notifyConfigFetched(eventConfig: EventConfig, page: CustomPage?) {
        infoData.onNext(
            InfoData(
                eventConfig = eventConfig,
                customPage = if (eventConfig.showCustomPage) page else null
            )
        )
    }
}
