/*
 * Decides which first screen the splash shows and reports it through Rx subjects that the view
 * subscribes to via the observe methods. supplyData stores the app type and checks remote config.
 * A required or recommended force update is emitted and the flow stops until handleAppUpdated is
 * called; otherwise fetchAppList runs. That pipeline clears version data and reads any stored
 * event config. It then either routes at once, or loads the event list and picks search, auth or
 * schedule.
 */
package com.ixroro.ui.splash

import androidx.lifecycle.ViewModel
import com.ixroro.EventDetailsProvider
import com.ixroro.models.config.AppType
import com.ixroro.models.config.EventConfig
import com.ixroro.models.config.ForceUpdateData
import com.ixroro.models.config.ForceUpdateType
import com.ixroro.models.event.EventSearchItem
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.data.DataManager
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.data.GetRemoteConfigUseCase
import com.ixroro.repositories.event.EventsRepository
import com.ixroro.utils.Logger
import com.ixroro.utils.extensions.plus
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class SplashViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val eventDetailsProvider: EventDetailsProvider,
    private val eventsRepository: EventsRepository,
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val fetchEventDataUseCase: FetchEventDataUseCase,
    private val getRemoteConfigUseCase: GetRemoteConfigUseCase
) : ViewModel() {

    /**
     * Holds the fetchAppList subscriptions; onCleared disposes them so a pending fetch stops
     * pushing to the subjects once the ViewModel is gone.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * A BehaviorSubject, so a view that subscribes late still gets the current loading state; the
     * PublishSubjects below drop any event emitted before someone subscribes.
     */
    private val showLoading: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private val forceUpdateEvents: PublishSubject<ForceUpdateData> = PublishSubject.create()
    private val errorMessageEvents: PublishSubject<String> = PublishSubject.create()

    private val showEventDiscoveryEvents: PublishSubject<Unit> = PublishSubject.create()
    private val showEventSearchEvents: PublishSubject<Unit> = PublishSubject.create()
    private val showEventAuthEvents: PublishSubject<EventSearchItem> = PublishSubject.create()
    private val showScheduleEvents: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Set by supplyData and read inside the fetchAppList pipeline, so supplyData must run before
     * handleAppUpdated.
     */
    private lateinit var appType: AppType

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()
    fun observeForceUpdateEvents(): Observable<ForceUpdateData> = forceUpdateEvents.hide()
    fun observeErrorMessageEvents(): Observable<String> = errorMessageEvents.hide()

    fun observeShowEventDiscoveryEvents(): Observable<Unit> = showEventDiscoveryEvents.hide()
    fun observeShowEventSearchEvents(): Observable<Unit> = showEventSearchEvents.hide()
    fun observeShowEventAuthEvents(): Observable<EventSearchItem> = showEventAuthEvents.hide()
    fun observeShowScheduleEvents(): Observable<Unit> = showScheduleEvents.hide()

    fun supplyData(appType: AppType, appVersionCode: Int) {
        this.appType = appType

        // Both callbacks lead on: a required or recommended update stops here and waits for
        // handleAppUpdated, while any other type, or the second callback, goes straight to
        // fetchAppList.
        getRemoteConfigUseCase.fetchConfig({
            val forceUpdateData: ForceUpdateData =
                getRemoteConfigUseCase.getForceUpdateData(appVersionCode)
            when (forceUpdateData.type) {
                ForceUpdateType.REQUIRED, ForceUpdateType.RECOMMENDED -> {
                    forceUpdateEvents.onNext(forceUpdateData)
                }
                else -> fetchAppList()
            }
        }, {
            fetchAppList()
        })
    }

    fun handleAppUpdated() {
        fetchAppList()
    }

    private fun fetchAppList() {
        // This is a Maybe, and the filter can end it empty after emitting a schedule or discovery
        // event; then neither subscribe callback fires, but doOnEvent still turns loading off
        // because it sees success, empty completion and error alike.
        disposables + dataManager.deleteDataForVersionIfNeeded()
            .andThen(getEventConfigUseCase.getEventConfigForCurrentEventOptional())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading.onNext(true) }
            .filter { config ->
                return@filter if (goStraightToSchedule(appType, config.readValue())) {
                    showScheduleEvents.onNext(Unit)
                    false
                } else if (appType == AppType.GLOBAL) {
                    showEventDiscoveryEvents.onNext(Unit)
                    false
                } else true
            }
            .flatMap {
                eventsRepository
                    .fetchEventsList(eventDetailsProvider.eventId)
                    .toMaybe()
            }
            .flatMap { eventList ->
                when (appType) {
                    AppType.MULTI -> Maybe.just(Action.SHOW_EVENT_SEARCH to null)
                    AppType.SINGLE, AppType.GLOBAL -> {
                        // Prefers the first current event; if both lists are empty, first() throws
                        // NoSuchElementException, which reaches the error callback and shows the
                        // generic message.
                        val item = if (eventList.current.isNotEmpty())
                            eventList.current.first()
                        else eventList.past.first()

                        // Either privacy flag routes to auth with the item; otherwise the schedule
                        // action is emitted only after the initial event data Completable
                        // finishes, and a failure there goes to the error callback.
                        if (item.eventPrivacy.requiresPasswall || item.eventPrivacy.requiresLogin) {
                            Maybe.just(Action.SHOW_EVENT_AUTH to item)
                        } else {
                            fetchEventData(item.baseUrl)
                                .toSingle { Action.SHOW_EVENT_SCHEDULE to null }
                                .toMaybe()
                        }
                    }
                }
            }
            .doOnEvent { _, _ -> showLoading.onNext(false) }
            .subscribe({ (action, item) ->
                handleDataFetchedAction(action, item)
            }, { throwable ->
                Logger.logError(throwable)
                errorMessageEvents.onNext(
                    "Ran in to an issue trying to get event information. Please quit the app and try again."
                )
            })
    }

    private fun fetchEventData(url: String): Completable {
        return fetchEventDataUseCase.fetchInitialEventData(url)
    }

    /**
     * Every app type gives the same answer, so a stored config for the current event always means
     * schedule; for example, a GLOBAL app with a config skips discovery.
     */
    private fun goStraightToSchedule(appType: AppType, config: EventConfig?): Boolean {
        return when (appType) {
            AppType.SINGLE, AppType.MULTI, AppType.GLOBAL -> {
                config != null
            }
        }
    }

    private fun handleDataFetchedAction(action: Action, event: EventSearchItem?) {
        when (action) {
            Action.SHOW_EVENT_SEARCH -> showEventSearchEvents.onNext(Unit)
            // Only the auth action is paired with an item; if the item is null, nothing is
            // emitted.
            Action.SHOW_EVENT_AUTH -> event?.let {
                showEventAuthEvents.onNext(it)
            }
            Action.SHOW_EVENT_SCHEDULE -> showScheduleEvents.onNext(Unit)
        }
    }

    enum class Action {
        SHOW_EVENT_AUTH, SHOW_EVENT_SEARCH, SHOW_EVENT_SCHEDULE
    }

}
