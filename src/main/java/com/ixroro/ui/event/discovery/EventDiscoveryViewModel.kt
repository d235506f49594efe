/*
 * Loads the event discovery sections, formats each event's time range and exposes them, along with
 * a loading flag and one-off UI events, as Rx streams. Loading starts as soon as the view model is
 * built, and its result fills both the emitted sections and a per-section lookup list. A click
 * records analytics, then either asks for authentication navigation or checks registration on a
 * background thread. That check leads to an auth prompt, a registration form, or an event data
 * fetch followed by navigation. All subscriptions go into one composite that is disposed when the
 * view model is cleared.
 */
package com.ixroro.ui.event.discovery

import androidx.lifecycle.ViewModel
import com.ixroro.models.event.EventDiscoverySection
import com.ixroro.models.event.EventSearchItem
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.config.ModifyEventConfigUseCase
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.event.GetDiscoveryEventsUseCase
import com.ixroro.repositories.registration.GetRegistrationFormUseCase
import com.ixroro.utils.TimeBuilder
import com.ixroro.utils.extensions.plus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class EventDiscoveryViewModel @Inject constructor(
    private val accountManager: AccountManager,
    private val fetchEventDataUseCase: FetchEventDataUseCase,
    private val modifyEventConfigUseCase: ModifyEventConfigUseCase,
    private val getDiscoveryEventsUseCase: GetDiscoveryEventsUseCase,
    private val getRegistrationFormUseCase: GetRegistrationFormUseCase,
    private val analyticsRecorder: BaseAnalyticsRecorder,
    private val timeBuilder: TimeBuilder,
) : ViewModel() {

    /**
     * Set only by handleEventClicked, so handleRegistrationFormCompleted must come after a click
     * or this lateinit read throws.
     */
    private lateinit var selectedEvent: EventSearchItem
    /**
     * Holds one inner list per section, in the order the sections were emitted, so a click's
     * listOrder indexes the section it came from; it stays empty until the first load succeeds.
     */
    private var eventSearchItems: List<List<EventSearchItem>> = listOf()
    /**
     * Behavior subjects replay their latest value, so a view that subscribes again gets the
     * current sections and loading state at once.
     */
    private val discoverySections: BehaviorSubject<List<EventDiscoverySection>> = BehaviorSubject.create()
    private val showLoading: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /**
     * Publish subjects deliver only to current subscribers and replay nothing, so these fire once
     * per action.
     */
    private val errorMessageEvents: PublishSubject<String> = PublishSubject.create()
    private val navigateToEventAuthEvents: PublishSubject<EventSearchItem> = PublishSubject.create()
    private val navigateToEventEvents: PublishSubject<Unit> = PublishSubject.create()
    private val showAuthenticationEvents: PublishSubject<Unit> = PublishSubject.create()
    private val showRegistrationFormEvents: PublishSubject<Unit> = PublishSubject.create()
    private val disposables: CompositeDisposable = CompositeDisposable()

    init {
        fetchDiscoveryLists()
    }

    /**
     * Disposing here cancels any request still in flight, so no subject gets values after the view
     * model is gone.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun observeDiscoverySections(): Observable<List<EventDiscoverySection>> = discoverySections.hide()
    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()

    fun observeErrorMessageEvents(): Observable<String> = errorMessageEvents.hide()
    fun observeNavigateToEventAuthEvents(): Observable<EventSearchItem> = navigateToEventAuthEvents.hide()
    fun observeNavigateToEventEvents(): Observable<Unit> = navigateToEventEvents.hide()
    fun observeShowAuthenticationEvents(): Observable<Unit> = showAuthenticationEvents.hide()
    fun observeShowRegistrationFormEvents(): Observable<Unit> = showRegistrationFormEvents.hide()

    fun handleEventClicked(data: EventSearchItem, listOrder: Int) {
        selectedEvent = data
        // Looks the item up by id within its own section for the analytics group, falling back to
        // an empty string when it is not there.
        val eventGroupName: String = eventSearchItems[listOrder].find { it.id == data.id }?.group ?: ""
        analyticsRecorder.recordEvent(
            name = "discovery_search_selection",
            eventId = data.id,
            category = "interaction",
            extraParams = listOf("group" to eventGroupName)
        )
        // For example, an event that only requires login and a user who is signed in skips auth
        // and goes straight to the registration check.
        val shouldShowAuth = data.eventPrivacy.isPrivateEvent
                || data.eventPrivacy.requiresPasswall
                || (data.eventPrivacy.requiresLogin && !accountManager.isSignedIn())
        if (shouldShowAuth) {
            // Navigation uses the stored item rather than the passed one; if no item with that id
            // is in the section, nothing is emitted.
            val event = eventSearchItems[listOrder].find { it.id == data.id }
            if (event != null) {
                navigateToEventAuthEvents.onNext(event)
            }
        } else {
            checkRegistrationRequired(data)
        }
    }

    fun handleAuthAndRegistrationCompleted() {
        navigateToEventEvents.onNext(Unit)
    }

    fun handleRegistrationFormCompleted() {
        fetchEventData(selectedEvent.baseUrl)
    }

    fun handleRegistrationFormCancelled() {
        // The loading flag is cleared on both success and error, and the outcome is otherwise
        // ignored.
        disposables + modifyEventConfigUseCase.deleteEventConfigForCurrentEvent()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading.onNext(true) }
            .subscribe(
                { showLoading.onNext(false) },
                { showLoading.onNext(false) })
    }

    private fun fetchDiscoveryLists() {
        // Each item is copied with displayTime built from its start and end as a short-date range;
        // doOnEvent clears the loading flag on either success or failure, before the subscriber
        // runs.
        disposables + getDiscoveryEventsUseCase.getDiscoveryEvents()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading.onNext(true) }
            .map { sections ->
                sections.map { section ->
                    section.copy(events = section.events.map { item ->
                        item.copy(
                            displayTime = timeBuilder.buildDisplayTimeForTimeRange(
                                item.start, item.end, format = TimeBuilder.Format.RANGE_SHORT_DATE
                            )
                        )
                    })
                }
            }
            .doOnEvent { _, _ -> showLoading.onNext(false) }
            .subscribe({ sections ->
                eventSearchItems = sections.map { it.events }
                // The lookup list is replaced before the sections are emitted, so clicks on the
                // new sections index the matching lists.
                discoverySections.onNext(sections)
            }, { error -> errorMessageEvents.onNext(error.message ?: "") })
    }

    private fun fetchEventData(baseUrl: String) {
        // On success the view is told to navigate to the event; on failure the error message, or
        // an empty string, is sent instead.
        disposables + fetchEventDataUseCase.fetchInitialEventData(baseUrl)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading.onNext(true) }
            .doOnEvent { showLoading.onNext(false) }
            .subscribe(
                { navigateToEventEvents.onNext(Unit) },
                { error -> errorMessageEvents.onNext(error.message ?: "") }
            )
    }

    private fun checkRegistrationRequired(data: EventSearchItem) {
        // No loading flag is shown for this check, and there is no observeOn, so the subjects emit
        // on the io thread; results other than the three handled ones do nothing.
        disposables + getRegistrationFormUseCase.checkShowRegistrationForm(data.baseUrl, true)
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                when (result) {
                    GetRegistrationFormUseCase.CheckRegistrationResult.SHOW_AUTH -> showAuthenticationEvents.onNext(Unit)
                    GetRegistrationFormUseCase.CheckRegistrationResult.SHOW_REGISTRATION -> showRegistrationFormEvents.onNext(
                        Unit
                    )
                    GetRegistrationFormUseCase.CheckRegistrationResult.NOT_REQUIRED -> fetchEventData(data.baseUrl)
                    else -> {

                    }
                }
            }, { error -> errorMessageEvents.onNext(error.message ?: "") })
    }
}
