/*
 * Backs an event search screen: typed queries become remote searches, or in multi mode a preloaded
 * list of current and past events is shown under section headers. Results and display flags are
 * held in subjects that the screen reads through the observe methods, while one-off navigation and
 * error signals go out through publish subjects. A click records analytics, then picks one of
 * three paths: auth, a registration check, or fetching event data and navigating. The click stores
 * selectedEvent, which the later registration callback reads. No work calls observeOn, so subjects
 * emit on io threads.
 */
package com.ixroro.ui.event.search

import android.content.Context

import androidx.lifecycle.ViewModel

import com.ixroro.EventDetailsProvider
import com.ixroro.R
import com.ixroro.models.event.EventSearchItem
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.config.ModifyEventConfigUseCase
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.event.EventsRepository
import com.ixroro.repositories.preferences.GetUserPreferencesUseCase
import com.ixroro.repositories.registration.GetRegistrationFormUseCase
import com.ixroro.repositories.registration.GetRegistrationFormUseCase.CheckRegistrationResult
import com.ixroro.utils.extensions.plus

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

class EventSearchViewModel @Inject constructor(
    private val context: Context,
    private val accountManager: AccountManager,
    private val eventDetailsProvider: EventDetailsProvider,
    private val analyticsManager: BaseAnalyticsRecorder,
    private val eventsRepository: EventsRepository,
    private val fetchEventDataUseCase: FetchEventDataUseCase,
    private val modifyEventConfigUseCase: ModifyEventConfigUseCase,
    private val getUserPreferencesUseCase: GetUserPreferencesUseCase,
    private val getRegistrationFormUseCase: GetRegistrationFormUseCase
) : ViewModel() {
    /**
     * Behavior subjects replay their latest value to a new observer, so screen state survives
     * resubscription; the publish subjects below deliver only to current observers, fitting
     * one-time navigation and errors.
     */
    private val events = BehaviorSubject.create<List<EventSearchViewData>>()
    private val searchQuery = BehaviorSubject.create<String>()
    private val showInitialHint = BehaviorSubject.create<Boolean>()
    /**
     * Starts false so observers get a value before any search has finished.
     */
    private val showFindEventHint = BehaviorSubject.createDefault(false)
    private val showLoading = BehaviorSubject.create<Boolean>()
    private val showErrorMessage = PublishSubject.create<String>()

    private val navigateToEventAuthEvents = PublishSubject.create<AuthEventData>()
    private val navigateToEventEvents = PublishSubject.create<Unit>()

    private val showAuthenticationEvents = PublishSubject.create<Unit>()
    private val showRegistrationFormEvents = PublishSubject.create<Unit>()

    private val disposables = CompositeDisposable()
    /**
     * Kept apart from the composite so the next query can cancel just this request.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Sorted domain items backing the current list, without header rows; analytics positions and
     * auth lookups use this list, not the displayed rows.
     */
    private var eventSearchItems: List<EventSearchItem> = listOf()

    private var isMulti = false
    /**
     * Set only by handleEventClicked; reading it earlier, as handleRegistrationFormCompleted does,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedEvent: EventSearchViewData

    /**
     * Disposing the composite also stops any running search, because its disposable was added
     * there too.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * hide() keeps callers from casting back to a subject and emitting values themselves.
     */
    fun observeEvents(): Observable<List<EventSearchViewData>> =
        events.hide()

    fun observeSearchQuery(): Observable<String> =
        searchQuery.hide()

    fun observeShowInitialHint(): Observable<Boolean> =
        showInitialHint.hide()

    fun observeShowFindEventHint(): Observable<Boolean> =
        showFindEventHint.hide()

    fun observeShowLoading(): Observable<Boolean> =
        showLoading.hide()

    fun observeShowErrorMessage(): Observable<String> =
        showErrorMessage.hide()

    fun observeNavigateToEventAuthEvents(): Observable<AuthEventData> =
        navigateToEventAuthEvents.hide()

    fun observeNavigateToEventEvents(): Observable<Unit> =
        navigateToEventEvents.hide()

    fun observeShowAuthenticationEvents(): Observable<Unit> =
        showAuthenticationEvents.hide()

    fun observeShowRegistrationFormEvents(): Observable<Unit> =
        showRegistrationFormEvents.hide()

    fun setUpMulti(shouldFetchData: Boolean) {
        isMulti = true
        // Always emits false here, since isMulti was just set to true.
        showInitialHint.onNext(!isMulti)

        if (shouldFetchData) {
            fetchAppList()
        }
    }

    fun handleSearchInputChanged(searchQuery: String) {
        this.searchQuery.onNext(searchQuery)
        // Only search once more than three non-blank characters have been typed
        if (isMulti || searchQuery.trim().length <= 3) {
            showInitialHint.onNext(true)
            showFindEventHint.onNext(false)
            events.onNext(listOf())
        } else {
            showInitialHint.onNext(false)
            fetchEvents(searchQuery)
        }
    }

    fun handleEventClicked(data: EventSearchViewData) {
        selectedEvent = data

        // Analytics runs in its own subscription and swallows errors, so it never delays or blocks
        // the navigation decision below. The position is -1 when the clicked id is not in
        // eventSearchItems.
        disposables + getUserPreferencesUseCase.getCurrentEventId()
            .subscribeOn(Schedulers.io())
            .subscribe({ eventid ->
                analyticsManager.recordSearchSelection(
                    eventid,
                    searchQuery.value ?: "",
                    eventSearchItems.size,
                    eventSearchItems.indexOfFirst { it.id == data.id }
                )
            }, {})

        val isPrivateEvent = data.eventPrivacy?.isPrivateEvent == true
        val requiresPasswall = data.eventPrivacy?.requiresPasswall == true
        // Login counts only for a signed-out user; a signed-in user goes straight on to the
        // registration check.
        val requiresLogin =
            data.eventPrivacy?.requiresLogin == true && !accountManager.isSignedIn()
        if (isPrivateEvent || requiresPasswall || requiresLogin) {
            if (!isMulti) {
                navigateToEventAuthEvents.onNext(
                    AuthEventData(eventSearchItems.firstOrNull { it.id == data.id })
                )
            } else {
                handleRequiresAuthForMulti(data)
            }
        } else {
            checkRegistrationRequired(data)
        }
    }

    fun handleAuthAndRegistrationCompleted() {
        navigateToEventEvents.onNext(Unit)
    }

    fun handleRegistrationFormCompleted() {
        // Uses the event stored by the last click, so it must follow handleEventClicked.
        fetchEventData(selectedEvent.baseUrl)
    }

    fun handleRegistrationFormCancelled() {
        // The spinner is cleared on both success and error; failures are otherwise silent.
        disposables + modifyEventConfigUseCase.deleteEventConfigForCurrentEvent()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading.onNext(true) }
            .subscribe({
                showLoading.onNext(false)
            }, {
                showLoading.onNext(false)
            })
    }

    private fun fetchEventData(baseUrl: String) {
        disposables + fetchEventDataUseCase
            .fetchInitialEventData(baseUrl)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                showLoading.onNext(true)
            }
            .doOnEvent {
                showLoading.onNext(false)
            }
            .subscribe({
                navigateToEventEvents.onNext(Unit)
            }, {
                showErrorMessage.onNext("Ran in to an issue trying to get event information. Please logout and try again.")
            })
    }

    private fun fetchAppList() {
        // Current and past groups are each sorted newest start first, with ties broken by title
        // ascending. A header row is added only for a non-empty group, so two current and zero
        // past events give three rows: the current header and two events.
        disposables + eventsRepository
            .fetchEventsList(eventDetailsProvider.eventId)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading.onNext(true) }
            .doOnEvent { _, _ ->
                showLoading.onNext(false)
            }
            .subscribe({
                val currentEvents =
                    it.current
                        .sortedWith(
                            compareByDescending<EventSearchItem> { it.start }.thenBy { it.title })
                val pastEvents =
                    it.past.sortedWith(
                        compareByDescending<EventSearchItem> { it.start }.thenBy { it.title })

                eventSearchItems = currentEvents + pastEvents

                val newEvents = mutableListOf<EventSearchViewData>()

                if (currentEvents.isNotEmpty()) {
                    val header = context.getString(R.string.event_search_current_header)
                    newEvents.add(createHeaderData(header))
                    newEvents.addAll(currentEvents.map { event ->
                        createEventData(event)
                    })
                }

                if (pastEvents.isNotEmpty()) {
                    val header = context.getString(R.string.event_search_past_header)
                    newEvents.add(createHeaderData(header))
                    newEvents.addAll(pastEvents.map { event ->
                        createEventData(event)
                    })
                }
                events.onNext(newEvents)
            }, {
                // A throwable without a message sends an empty string.
                showErrorMessage.onNext(it.message ?:  "")
            })
    }

    private fun fetchEvents(searchQuery: String) {
        // A new search cancels the one still running, so an older answer cannot replace it.
        searchDisposable?.let { disposables.remove(it) }
        // The plus extension's result is unused here; .also binds to the subscribe() Disposable,
        // which is what searchDisposable records for the next cancel.
        disposables + eventsRepository.searchEvents(searchQuery)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                showLoading.onNext(true)
            }
            .doOnEvent { _, _ ->
                showLoading.onNext(false)
            }
            .map { searchResults ->
                analyticsManager.recordSearch(searchQuery, searchResults.size)
                // Search results are ordered ascending by group, then start, then title, and get
                // no header rows, unlike the multi-mode list.
                eventSearchItems =
                    searchResults.sortedWith(
                        compareBy(
                            { it.group },
                            { it.start },
                            { it.title }))
                eventSearchItems.map {
                    EventSearchViewData(
                        id = it.id,
                        isHeader = false,
                        title = it.title,
                        dateRange = it.dateRange,
                        baseUrl = it.baseUrl,
                        thumbnails = it.thumbnails,
                        eventPrivacy = it.eventPrivacy
                    )
                }
            }
            .subscribe({ events: List<EventSearchViewData> ->
                this.events.onNext(events)
                // Shown only after a successful search, including one with zero results.
                showFindEventHint.onNext(true)
            }, {
                showErrorMessage.onNext(it.message ?: "")
            }).also { searchDisposable = it }
    }

    /**
     * Finds the domain item by id; if it is missing, AuthEventData carries null.
     */
    private fun handleRequiresAuthForMulti(data: EventSearchViewData) {
        navigateToEventAuthEvents.onNext(
            AuthEventData(
                eventSearchItems.firstOrNull { it.id == data.id }
            )
        )
    }

    /**
     * The item is nullable because the id lookup in eventSearchItems can fail.
     */
    data class AuthEventData(
        val eventSearchItem: EventSearchItem? = null
    )

    /**
     * Header rows get empty id, dateRange and baseUrl, and omit eventPrivacy, so the constructor
     * default applies.
     */
    private fun createHeaderData(title: String): EventSearchViewData {
        return EventSearchViewData(
            id = "",
            isHeader = true,
            title = title,
            dateRange = "",
            baseUrl = "",
            thumbnails = listOf()
        )
    }

    /**
     * Copies display fields from the domain item; fetchEvents builds the same rows inline.
     */
    private fun createEventData(event: EventSearchItem): EventSearchViewData {
        return EventSearchViewData(
            id = event.id,
            isHeader = false,
            title = event.title,
            dateRange = event.dateRange,
            baseUrl = event.baseUrl,
            thumbnails = event.thumbnails,
            eventPrivacy = event.eventPrivacy
        )
    }

    private fun checkRegistrationRequired(data: EventSearchViewData) {
        // Each result maps to one outcome: SHOW_AUTH and SHOW_REGISTRATION hand control to the
        // screen, whose completion callbacks re-enter this view model. NOT_REQUIRED fetches data
        // and then navigates, and any other value does nothing.
        disposables + getRegistrationFormUseCase.checkShowRegistrationForm(
            data.baseUrl,
            true
        )
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                when (result) {
                    CheckRegistrationResult.SHOW_AUTH -> showAuthenticationEvents.onNext(Unit)
                    CheckRegistrationResult.SHOW_REGISTRATION -> showRegistrationFormEvents.onNext(Unit)
                    CheckRegistrationResult.NOT_REQUIRED -> fetchEventData(data.baseUrl)
                    else -> {}
                }
            }, {
                showErrorMessage.onNext(it.message ?: "")
            })
    }
}
