/*
 * Loads the people for a role or a session, hides private attendees, applies a text search and
 * turns the result into list rows with section headers. supplyData combines the event config with
 * an attendance stream. Each emission stores the config and the full person list, then replays the
 * current search through onSearchInput, which filters and hands the rows to the sponsor or
 * non-sponsor builder. Both builders push the rows to userListData and clear the loading flag,
 * while an error clears the flag and emits a message. supplyData must run before onSearchInput,
 * because the builders read the lateinit eventConfig and userType.
 */
package com.ixroro.ui.user.list

import androidx.lifecycle.ViewModel
import com.ixroro.models.config.EventConfig
import com.ixroro.models.event.EventStrings
import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.repositories.config.GetConfigDisplayMessageUseCase
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.event.GetEventAttendanceUseCase
import com.ixroro.repositories.session.GetSessionAttendanceUseCase
import com.ixroro.utils.extensions.plus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class UserListViewModel @Inject constructor(
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val getEventAttendanceUseCase: GetEventAttendanceUseCase,
    private val getSessionAttendanceUseCase: GetSessionAttendanceUseCase,
    private val getConfigDisplayMessageUseCase: GetConfigDisplayMessageUseCase,
) : ViewModel() {

    /**
     * Behavior subjects hand their latest value to a new observer, so a recreated screen gets the
     * current title, list, search text and loading state at once.
     */
    private val toolbarTitle: BehaviorSubject<String> = BehaviorSubject.create()
    private val userListData: BehaviorSubject<List<UserListItemData>> = BehaviorSubject.create()
    private val searchInput: BehaviorSubject<String> = BehaviorSubject.create()
    private val showLoading: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Publish subjects emit only to current observers, so a detail-open or error event is not
     * replayed to a later observer.
     */
    private val showUserDetailEvents: PublishSubject<Person> = PublishSubject.create()
    private val errorMessageEvents: PublishSubject<String> = PublishSubject.create()
    private val disposables = CompositeDisposable()

    /**
     * The person list after private attendees are removed but before search, so each search
     * filters from the full set rather than from an earlier result.
     */
    private var allPersons: List<Person> = emptyList()
    private lateinit var eventConfig: EventConfig
    private lateinit var userType: UserType

    init {
        // Loading stays true until a builder emits rows or the stream fails.
        showLoading.onNext(true)
    }

    override fun onCleared() {
        // Ends the attendance subscription, so no rows are built after the view model is cleared.
        disposables.dispose()
        super.onCleared()
    }


    /**
     * hide() exposes each subject as a plain Observable, so observers cannot push values into it.
     */
    fun observeToolbarTitle(): Observable<String> = toolbarTitle.hide()

    fun observeUserListData(): Observable<List<UserListItemData>> = userListData.hide()

    fun observeSearchInput(): Observable<String> = searchInput.hide()

    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()

    fun observeShowUserDetailEvents(): Observable<Person> = showUserDetailEvents.hide()

    fun observeErrorMessageEvents(): Observable<String> = errorMessageEvents.hide()


    /**
     * An empty sessionId selects every person with the role in the current event, and any other
     * value selects that session's attendees.
     */
    fun supplyData(userType: UserType, sessionId: String) {
        this.userType = userType
        // Each attendance update re-runs this pipeline and rebuilds from the full list, with the
        // text already typed into search applied again.
        val disposable = Observables.combineLatest(
            getEventConfigUseCase.getEventConfigForCurrentEvent().toObservable(),
            if (sessionId.isNotEmpty()) getSessionAttendanceUseCase.observeAttendeesForSession(
                sessionId
            ) else
                getEventAttendanceUseCase.observeAllPeopleForRoleForCurrentEvent(userType.role)
        )
            .subscribeOn(Schedulers.io())
            .map { (config, users) ->
                eventConfig = config
                toolbarTitle.onNext(buildRoleTitle(config.strings, userType))
                // Private attendees are hidden from the list
                users.filter { user ->
                    val userRoles = user.roles.flatMap { it.roles }.toSet()
                    // For example, a private person holding the attendee role is dropped, while a
                    // private person holding only another role stays in the list.
                    !(userRoles.contains(UserType.Attendee.role) && user.isPrivate)
                }
            }
            .subscribe({ persons ->
                allPersons = persons
                // Before any search text exists, the subject has no value, so the empty string is
                // used and the whole list is built.
                onSearchInput(searchInput.value.orEmpty())
            }, {
                showLoading.onNext(false)
                // After onError the subscription ends, so no later attendance changes reach the
                // list.
                errorMessageEvents.onNext(it.message.orEmpty())
            })
        disposables + disposable
    }

    fun onSearchInput(searchInput: String) {
        this@UserListViewModel.searchInput.onNext(searchInput)
        // Blank covers whitespace-only text, so "  " shows the full list.
        if (searchInput.isBlank()) {
            buildPersonData(allPersons)
        } else {
            // This is a case-insensitive substring match on five fields, so "acme" matches the
            // company "ACME Corp".
            val filteredList = allPersons.filter { person ->
                (person.email.contains(searchInput, ignoreCase = true)
                        || person.username.contains(searchInput, ignoreCase = true)
                        || person.name.contains(searchInput, ignoreCase = true)
                        || person.company.contains(searchInput, ignoreCase = true)
                        || person.position.contains(searchInput, ignoreCase = true))
            }
            buildPersonData(filteredList)
        }
    }

    fun onUserItemClick(user: Person) {
        showUserDetailEvents.onNext(user)
    }


    private fun buildPersonData(persons: List<Person>) {
        // Sponsors are grouped by level, and every other type uses featured and default ordering.
        if (userType is UserType.Sponsor) {
            buildSponsorData(persons)
        } else {
            buildNonSponsorData(persons)
        }
    }

    private fun buildNonSponsorData(persons: List<Person>) {
        val data = mutableListOf<UserListItemData>()
        val strings = eventConfig.strings
        val roleTitle = buildRoleTitle(strings, userType)

        // Custom Ordered People
        val customOrderedSpeakers = persons.asSequence()
            .filter { it.customOrder != 0 }
            .sortedBy { it.customOrder }
            .toList()
            .map { UserListItemData.UserItemData(it) }
        val customOrderedSpeakersExist = customOrderedSpeakers.isNotEmpty()
        // People with a non-zero customOrder go first in ascending order, under a "Featured"
        // header. For example, orders 2, 0 and 1 give featured 1 then 2, and the person with 0
        // follows in the next section.
        if (customOrderedSpeakersExist) {
            data.add(UserListItemData.SponsorHeaderItemData("Featured $roleTitle"))
            data.addAll(customOrderedSpeakers)
        }

        // People without a custom order, in the default order for the user type
        val defaultSortedPeople = persons.asSequence()
            .filter { it.customOrder == 0 }
            .sortedWith(UserType.getComparator(userType))
            .toList()
            .map { UserListItemData.UserItemData(it) }

        // The plain role header is added only when a featured section precedes it. Otherwise the
        // list has no headers at all.
        if (customOrderedSpeakersExist && defaultSortedPeople.isNotEmpty()) {
            data.add(UserListItemData.SponsorHeaderItemData(roleTitle))
            data.addAll(defaultSortedPeople)
        } else if (defaultSortedPeople.isNotEmpty()) {
            data.addAll(defaultSortedPeople)
        }

        // Each call replaces the whole list, not an update to the earlier one.
        userListData.onNext(data)
        showLoading.onNext(false)
    }

    private fun buildSponsorData(persons: List<Person>) {
        val data = mutableListOf<UserListItemData>()
        
        // Map sponsors by level
        val map = mutableMapOf<String, MutableList<Person>>()
        // People are grouped by their exact level string, so a level only forms a section if it
        // equals a title returned below.
        persons.forEach { person ->
            val items = map.getOrPut(person.level) { mutableListOf() }
            items.add(person)
        }

        // Iterate on possible sponsor levels
        for (i in 0..3) {
            // Levels 0 through 3 are each turned into a display title, and that title is used as
            // the key into the level map.
            val sponsorTitle =
                getConfigDisplayMessageUseCase.getForSponsorLevel(eventConfig.strings, i)
            // Use map.remove() because we will add back any remaining
            // [SponsorLevel] sponsors (invalid levels) to the bottom of the list. A blank title
            // removes nothing, so sponsors with that blank level stay for the bottom group.
            val sponsorsForLevel = map.takeIf { sponsorTitle.isNotBlank() }?.remove(sponsorTitle)
                ?.sortedBy { it.customOrder }
                ?.map { UserListItemData.UserItemData(it) }

            // A level with a blank title or no matching sponsors adds no header.
            if (sponsorTitle.isNotBlank() && sponsorsForLevel != null && sponsorsForLevel.isNotEmpty()) {
                data.add(UserListItemData.SponsorHeaderItemData(sponsorTitle))
                data.addAll(sponsorsForLevel)
            }
        }
        
        // Groups still left in the map are levels that matched none of the four titles.
        if (map.isNotEmpty()) {
            // Some sponsors may have an invalid [SponsorLevel] so
            // just throw them at the bottom of the list.
            val otherSponsors = map.values
                .asSequence()
                .flatten()
                .sortedWith(UserType.getComparator(userType))
                .map { UserListItemData.UserItemData(it) }
                .toList()

            // The "Sponsors" header only separates leftovers from level sections. With no
            // sections, the leftovers appear without a header.
            if (data.isNotEmpty()) {
                data.add(UserListItemData.SponsorHeaderItemData("Sponsors"))
                data.addAll(otherSponsors)
            } else {
                data.addAll(otherSponsors)
            }
        }

        userListData.onNext(data)
        showLoading.onNext(false)
    }

    /**
     * Without event strings the title is empty, so the toolbar title is empty and a featured
     * header reads only "Featured ".
     */
    private fun buildRoleTitle(eventStrings: EventStrings?, userType: UserType): String {
        return if (eventStrings == null) ""
        else getConfigDisplayMessageUseCase.getForRole(eventStrings, userType)
    }
}
