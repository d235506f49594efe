/*
 * Backs a schedule screen with two tabs, the full schedule list and the user's own schedule
 * (MY_SCHED), and exposes its state to the view as read-only observables. Construction starts
 * watching data-refresh and data-deleted events and loads the event config; once the config
 * arrives, two list streams start, each combining sessions, filter preferences and search text
 * into item data through ScheduleDataHelper. A refresh in progress clears those streams and a
 * completed refresh restarts them. supplyData picks the first tab and runs the review and
 * conversion-ad checks, deferring them until the config has loaded.
 */
package com.ixroro.ui.schedule

import androidx.lifecycle.ViewModel
import com.ixroro.analytics.Screens
import com.ixroro.models.config.EventConfig
import com.ixroro.models.session.Session
import com.ixroro.network.DeletedEventErrorHandler
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.GetConversionAdRulesUseCase
import com.ixroro.repositories.GetReviewAppRulesUseCase
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.data.DataManager
import com.ixroro.repositories.data.DeleteEventDataUseCase
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.preferences.GetFilterPreferencesUseCase
import com.ixroro.repositories.session.GetSessionsUseCase
import com.ixroro.repositories.session.GetUserScheduleUseCase
import com.ixroro.utils.Logger
import com.ixroro.utils.TimeBuilder
import com.ixroro.utils.extensions.plus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class ScheduleViewModel @Inject constructor(
    private val accountManager: AccountManager,
    private val analyticsManager: BaseAnalyticsRecorder,
    private val dataManager: DataManager,
    private val scheduleDataHelper: ScheduleDataHelper,
    private val timeBuilder: TimeBuilder,
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val deleteEventDataUseCase: DeleteEventDataUseCase,
    private val fetchEventDataUseCase: FetchEventDataUseCase,
    private val getSessionsUseCase: GetSessionsUseCase,
    private val getUserScheduleUseCase: GetUserScheduleUseCase,
    private val getFilterPreferencesUseCase: GetFilterPreferencesUseCase,
    private val getReviewAppRulesUseCase: GetReviewAppRulesUseCase,
    private val getConversionAdRulesUseCase: GetConversionAdRulesUseCase
) : ViewModel() {
    /**
     * Holds the long-lived subscriptions (refresh, delete, config, fetches, ad rules) until
     * onCleared.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds only the two list streams, so a refresh can clear and restart them without touching
     * the subscriptions in disposables.
     */
    private val scheduleDisposables = CompositeDisposable()

    /**
     * BehaviorSubjects replay their latest value to each new subscriber, so a recreated view gets
     * the current tab, lists and loading state at once.
     */
    private val currentScheduleTab = BehaviorSubject.create<ScheduleTab>()
    private val scheduleListData = BehaviorSubject.create<List<ScheduleItemData>>()
    private val mySchedListData = BehaviorSubject.create<List<ScheduleItemData>>()
    /**
     * Starts as "" so the combineLatest list streams can emit before anything is typed; blank
     * input means no search filtering.
     */
    private val searchInput = BehaviorSubject.createDefault("")
    private val showLoading = BehaviorSubject.create<Boolean>()
    /**
     * PublishSubjects carry one-shot events; a subscriber that arrives after onNext misses that
     * event.
     */
    private val showReviewAppEvents = PublishSubject.create<Unit>()
    private val showConversionAdEvents = PublishSubject.create<Unit>()
    private val goToSessionEvents = PublishSubject.create<GoToSessionData>()
    private val showEventSearchEvents = PublishSubject.create<Unit>()
    private val showAuthScreenEvents = PublishSubject.create<Unit>()
    private val closeScreenEvents = PublishSubject.create<Unit>()

    /**
     * Assigned only inside getEventConfig under the lock on this; readers that may run earlier
     * check isInitialized first.
     */
    private lateinit var eventConfig: EventConfig

    /**
     * Set when supplyData runs before the config loads, and cleared by checkShowDialogs so the
     * deferred checks run once.
     */
    private var canCheckShowDialogs: Boolean = false
    /**
     * Stops a second refreshEventData call while one is running, whether it comes from a tab
     * change or a swipe.
     */
    private var isRefreshingData = false

    /**
     * Each of these subscribes at construction, so refresh and delete events are seen even before
     * the view supplies a tab.
     */
    init {
        observeRefreshDataEvents()
        observeDataDeleteEvents()
        getEventConfig()
    }

    /**
     * The two use cases are disposed as well as both composites, since they are disposed directly
     * here apart from the composites.
     */
    override fun onCleared() {
        getSessionsUseCase.dispose()
        getUserScheduleUseCase.dispose()
        disposables.dispose()
        scheduleDisposables.dispose()

        super.onCleared()
    }

    fun observeCurrentScheduleTab(): Observable<ScheduleTab> = currentScheduleTab.hide()
    fun observeScheduleListData(): Observable<List<ScheduleItemData>> = scheduleListData.hide()
    fun observeMySchedListData(): Observable<List<ScheduleItemData>> = mySchedListData.hide()
    fun observeSearchInput(): Observable<String> = searchInput.hide()
    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()
    fun observeShowReviewAppEvents(): Observable<Unit> = showReviewAppEvents.hide()
    fun observeShowConversionAdEvents(): Observable<Unit> = showConversionAdEvents.hide()
    fun observeGoToSessionEvents(): Observable<GoToSessionData> = goToSessionEvents.hide()
    fun observeShowEventSearchEvents(): Observable<Unit> = showEventSearchEvents.hide()
    fun observeShowAuthScreenEvents(): Observable<Unit> = showAuthScreenEvents.hide()
    fun observeCloseScreenEvents(): Observable<Unit> = closeScreenEvents.hide()

    /**
     * Only the first call has any effect, because once a tab is set the subject has a value and
     * every later call returns here.
     */
    fun supplyData(scheduleTab: ScheduleTab) {
        if (currentScheduleTab.hasValue()) return
        setCurrentScheduleTab(scheduleTab)

        // The dialog rules need eventConfig. If it has not loaded yet, the flag defers them to
        // checkShowDialogs, which clears it so they run once. The lock keeps the config load from
        // landing between the check and the flag.
        synchronized(this) {
            if (::eventConfig.isInitialized) {
                handleShouldShowReviewApp(eventConfig)
                handleShouldShowConversionAd(eventConfig)
            } else {
                // Dialogs are checked once the event config has loaded
                canCheckShowDialogs = true
            }
        }
    }

    /**
     * Reselecting the current tab returns early, so it records no analytics and starts no fetch.
     */
    fun setCurrentScheduleTab(scheduleTab: ScheduleTab) {
        if (currentScheduleTab.value == scheduleTab) return

        val contentName = when (scheduleTab) {
            ScheduleTab.SCHEDULE -> "view_schedule_list"
            ScheduleTab.MY_SCHED -> "view_my_sched_list"
            else -> ""
        }
        analyticsManager.recordListView(contentName)

        currentScheduleTab.onNext(scheduleTab)

        // Choosing MY_SCHED while signed out asks for the auth screen instead of fetching;
        // updateMySchedList then publishes an empty list for that tab.
        if (scheduleTab == ScheduleTab.MY_SCHED && !accountManager.isSignedIn()) {
            showAuthScreenEvents.onNext(Unit)
        } else {
            fetchData()
        }
    }

    fun handleSearchInput(input: String) {
        searchInput.onNext(input)
    }

    /**
     * Uses SCHEDULE when no tab has been set. For example, with headers for Monday and Wednesday
     * and a current time on Thursday, isAfterLast is true and nothing is emitted.
     */
    fun handleGoToNow() {
        val currentTab = currentScheduleTab.value ?: ScheduleTab.SCHEDULE
        val currentList = if (currentTab == ScheduleTab.SCHEDULE) scheduleListData.value else mySchedListData.value
        if (currentList.isNullOrEmpty()) return

        val now = timeBuilder.currentTime
        val firstDate = currentList.first { it is ScheduleItemData.ScheduleHeaderData } as ScheduleItemData.ScheduleHeaderData
        val lastDate = currentList.last { it is ScheduleItemData.ScheduleHeaderData } as ScheduleItemData.ScheduleHeaderData
        // The first flag is true when now precedes the first header date, the second when now
        // follows the last header date.
        val isBeforeFirst = now.isBefore(firstDate.date)
        val isAfterLast = now.isAfter(lastDate.date)

        if (isBeforeFirst || isAfterLast) {
            // Today's date is not in the schedule, so do nothing
            return
        }

        // Picks the first session whose end time, converted from the event's time zone to local
        // time, is still ahead. With sessions ending at 10:00 and 11:00 and now at 10:30, the
        // 11:00 session is chosen.
        val goToSessionData = currentList
            .filterIsInstance<ScheduleItemData.ScheduleData>()
            .firstOrNull {
                val eventTimeZone = eventConfig.timeZone
                val endTime = timeBuilder.convertToLocalTime(it.session.endTime, eventTimeZone)

                now.toLocalDateTime().isBefore(endTime)
            }

        if (goToSessionData == null) return
        goToSessionEvents.onNext(GoToSessionData(currentTab, goToSessionData))
    }

    /**
     * Unlike a tab change, a swipe skips the needToRefreshData check, but the isRefreshingData
     * guard still applies.
     */
    fun handleSwipeRefresh() = fetchSchedule()

    private fun observeRefreshDataEvents() {
        val disposable = dataManager.observeRefreshDataEvents()
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    when (it) {
                        DataManager.RefreshDataState.IN_PROGRESS -> {
                            // clear, not dispose, so the composite stays usable for the streams
                            // restarted on COMPLETED; a disposed composite would dispose anything
                            // added later.
                            scheduleDisposables.clear()
                            showLoading.onNext(true)
                        }
                        // Before the event config has loaded, its load starts the streams instead.
                        DataManager.RefreshDataState.COMPLETED -> if (::eventConfig.isInitialized) {
                            observeSchedule()
                            observeMySchedule()
                        }
                        else -> Unit
                    }
                },
                {
                    // On an error in the refresh-state stream, the lists restart only when no list
                    // stream is currently held, so none is duplicated.
                    if (scheduleDisposables.size() == 0) {
                        observeSchedule()
                        observeMySchedule()
                    }
                }
            )

        disposables.plus(disposable)
    }

    private fun observeDataDeleteEvents() {
        // Deleted event data closes the screen.
        val disposable = dataManager.observeDataDeletedEvents()
            .subscribe { closeScreenEvents.onNext(Unit) }

        disposables.plus(disposable)
    }

    /**
     * Assigning the config, starting both streams and running the deferred dialog checks happen
     * under the same lock as supplyData's check, so either path sees a consistent flag. A failed
     * load is ignored and leaves eventConfig unset.
     */
    private fun getEventConfig() {
        val disposable = getEventConfigUseCase.getEventConfigForCurrentEvent()
            .subscribeOn(Schedulers.io())
            .subscribe({
                synchronized(this@ScheduleViewModel) {
                    eventConfig = it
                    observeSchedule()
                    observeMySchedule()
                    checkShowDialogs()
                }
            }, {})

        disposables.plus(disposable)
    }

    /**
     * Reads the flag and clears it before running the checks, so a second call does nothing.
     */
    private fun checkShowDialogs() {
        if (!canCheckShowDialogs) return
        canCheckShowDialogs = false

        handleShouldShowReviewApp(eventConfig)
        handleShouldShowConversionAd(eventConfig)
    }

    /**
     * A tab change fetches only when the use case reports the cached data as needing a refresh.
     */
    private fun fetchData() {
        if (fetchEventDataUseCase.needToRefreshData()) {
            fetchSchedule()
        }
    }

    /**
     * doOnSubscribe raises the guard and shows loading; doOnEvent lowers the guard on both
     * completion and error. Errors go to DeletedEventErrorHandler, which is given the delete use
     * case, a callback that emits the event-search event and one that hides loading. On success
     * nothing here hides loading; that happens when a list stream emits.
     */
    private fun fetchSchedule() {
        if (isRefreshingData) return

        val disposable = fetchEventDataUseCase.refreshEventData()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                isRefreshingData = true
                showLoading.onNext(true)
            }
            .doOnEvent { isRefreshingData = false }
            .subscribe(
                {},
                DeletedEventErrorHandler(
                    deleteEventDataUseCase,
                    { showEventSearchEvents.onNext(Unit) },
                    { showLoading.onNext(false) }
                )
            )

        disposables.plus(disposable)
    }

    /**
     * Each list emission or error hides loading through finishLoading. The error callback is
     * empty, so a failed stream just ends until the next refresh restarts it.
     */
    private fun observeSchedule() {
        val disposable = observeScheduleData()
            .subscribeOn(Schedulers.io())
            .doOnNext { finishLoading() }
            .doOnError { finishLoading() }
            .subscribe({
                scheduleListData.onNext(it)
            }, {})

        scheduleDisposables.plus(disposable)
    }

    private fun observeMySchedule() {
        val disposable = observeMySchedData()
            .subscribeOn(Schedulers.io())
            .doOnNext { finishLoading() }
            .doOnError { finishLoading() }
            .subscribe({
                updateMySchedList(it)
            }, {})

        scheduleDisposables.plus(disposable)
    }

    /**
     * combineLatest waits until sessions, filter preferences and search text have each emitted
     * once, then rebuilds the list whenever any of them changes. The map reads eventConfig, so
     * these streams are started only after it is set.
     */
    private fun observeScheduleData(): Observable<List<ScheduleItemData>> {
        val sessionsObservable = getSessionsUseCase.observeSessionsForCurrentEvent()

        val scheduleObservables = Observables.combineLatest(
            sessionsObservable,
            getFilterPreferencesUseCase.observeFilterPreferencesForCurrentEvent(),
            searchInput
        )

        return scheduleObservables.map {
            val newSessions = filterSessionsForSearch(it.first, it.third)
            scheduleDataHelper.generateScheduleItemData(newSessions, eventConfig, it.second, true)
        }
    }

    /**
     * Same pipeline as observeScheduleData, but its sessions come from the current user's
     * schedule.
     */
    private fun observeMySchedData(): Observable<List<ScheduleItemData>> {
        val mySchedObservables = Observables.combineLatest(
            getUserScheduleUseCase.observeCurrentUserScheduleForCurrentEvent(),
            getFilterPreferencesUseCase.observeFilterPreferencesForCurrentEvent(),
            searchInput
        )

        return mySchedObservables.map {
            val newSessions = filterSessionsForSearch(it.first, it.third)
            scheduleDataHelper.generateScheduleItemData(newSessions, eventConfig, it.second, true)
        }
    }

    /**
     * Matches a case-insensitive substring of the session name, so "keynote" keeps "Opening
     * Keynote". Blank text such as "  " returns the map unchanged.
     */
    private fun filterSessionsForSearch(sessions: Map<String, Session>, searchInput: String): Map<String, Session> {
        return if (searchInput.isNotBlank()) {
            sessions.filterValues {
                it.name.contains(searchInput, true)
            }
        } else {
            sessions
        }
    }

    /**
     * While signed out, the list is replaced with an empty one even if the user-schedule stream
     * emitted items.
     */
    private fun updateMySchedList(data: List<ScheduleItemData>) {
        if (accountManager.isSignedIn()) {
            mySchedListData.onNext(data)
        } else {
            mySchedListData.onNext(emptyList())
        }
    }

    private fun finishLoading() {
        showLoading.onNext(false)
    }

    private fun handleShouldShowReviewApp(eventConfig: EventConfig) {
        if (getReviewAppRulesUseCase.shouldShowReviewApp(eventConfig)) {
            showReviewAppEvents.onNext(Unit)
        }
    }

    /**
     * When the rule says yes, it emits the event, records the ConversionAd screen, then saves that
     * the ad was shown for this event; errors from both calls are only logged.
     */
    private fun handleShouldShowConversionAd(eventConfig: EventConfig) {
        val disposable = getConversionAdRulesUseCase.shouldShowConversionAdForEvent(eventConfig)
            .subscribeOn(Schedulers.io())
            .subscribe({ shouldShow ->
                if (shouldShow) {
                    showConversionAdEvents.onNext(Unit)
                    analyticsManager.sendScreen(eventConfig.eventId, Screens.ConversionAd.screenName)

                    val saveDisposable = getConversionAdRulesUseCase
                        .saveConversionAdShownForEvent(eventConfig.eventId)
                        .subscribeOn(Schedulers.io())
                        .subscribe({}, { Logger.logError(it) })

                    disposables.plus(saveDisposable)
                }
            }, { Logger.logError(it) })

        disposables.plus(disposable)
    }

    /**
     * Pairs the tab with the session that handleGoToNow chose, so the view can scroll the matching
     * list.
     */
    data class GoToSessionData(
        val currentTab: ScheduleTab,
        val sessionData: ScheduleItemData.ScheduleData
    )
}
