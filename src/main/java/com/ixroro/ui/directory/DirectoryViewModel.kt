/*
 * Builds the data for the directory screen for the current event: a sponsor banner and the list of
 * roles that have people. On creation it either builds straight away or first refreshes event
 * data, with a loading flag raised around the request. Building combines the event config with the
 * user types that have people and pushes the results into subjects. Views read state from
 * replaying subjects and one-shot navigation and error events from publish subjects, all exposed
 * read-only through hide().
 */
package com.ixroro.ui.directory

import androidx.lifecycle.ViewModel
import com.ixroro.models.config.EventConfig
import com.ixroro.models.user.UserType
import com.ixroro.network.DeletedEventErrorHandler
import com.ixroro.repositories.config.GetConfigDisplayMessageUseCase
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.data.DeleteEventDataUseCase
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.person.GetPersonUseCase
import com.ixroro.utils.extensions.plus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class DirectoryViewModel @Inject constructor(
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val deleteEventDataUseCase: DeleteEventDataUseCase,
    private val fetchEventDataUseCase: FetchEventDataUseCase,
    private val getPersonUseCase: GetPersonUseCase,
    private val getConfigDisplayMessageUseCase: GetConfigDisplayMessageUseCase
) : ViewModel() {

    data class SponsorBannerData(
        val imageUrl: String?,
        val url: String?
    )

    data class DirectoryItemData(
        val userType: UserType,
        val nameText: String
    )

    /**
     * BehaviorSubjects replay their latest value, so a view that subscribes again gets the current
     * banner, list and loading flag; the PublishSubjects below reach only views subscribed at the
     * moment of emission.
     */
    private val sponsorBannerData = BehaviorSubject.create<SponsorBannerData>()
    private val directoryData = BehaviorSubject.create<List<DirectoryItemData>>()
    private val showLoading = BehaviorSubject.create<Boolean>()
    private val navigateToEventSearchEvents = PublishSubject.create<Unit>()
    private val errorMessageEvents = PublishSubject.create<String>()

    private val disposables = CompositeDisposable()

    init {
        getDirectoryData()
    }

    override fun onCleared() {
        getPersonUseCase.dispose()
        disposables.dispose()
        super.onCleared()
    }

    fun observeSponsorBannerData(): Observable<SponsorBannerData> = sponsorBannerData.hide()

    fun observeDirectoryData(): Observable<List<DirectoryItemData>> = directoryData.hide()

    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()

    fun observeNavigateToEventSearchEvents(): Observable<Unit> = navigateToEventSearchEvents.hide()

    fun observeErrorMessageEvents(): Observable<String> = errorMessageEvents.hide()

    /**
     * When no refresh is needed, loading is never toggled. Otherwise doOnEvent clears loading on
     * both success and error. Errors go to DeletedEventErrorHandler, which is given the delete use
     * case, a callback that emits the navigation event, and buildData as another callback.
     */
    private fun getDirectoryData() {
        if (!fetchEventDataUseCase.needToRefreshData()) {
            buildData()

            return
        }

        disposables + fetchEventDataUseCase.refreshEventData()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading.onNext(true) }
            .doOnEvent { showLoading.onNext(false) }
            .subscribe(
                { buildData() },
                DeletedEventErrorHandler(
                    deleteEventDataUseCase,
                    { navigateToEventSearchEvents.onNext(Unit) }) { buildData() })
    }

    private fun buildData() {
        // combineLatest emits only after both sources have emitted once, then runs both builders
        // again on each later emission. Work runs on the io scheduler, so subjects emit on that
        // thread unless observers switch threads. An error from either source ends the stream and
        // sends its message, or an empty string when the message is null.
        disposables + Observables.combineLatest(
            getEventConfigUseCase.getEventConfigForCurrentEvent().toObservable(),
            getPersonUseCase.observeUserTypesWithPeopleForCurrentEvent()
        ).subscribeOn(Schedulers.io())
            .subscribe({ (config, userTypes) ->
                buildSponsorBannerData(config)
                buildDirectoryData(config, userTypes)
            }, { errorMessageEvents.onNext(it.message.orEmpty()) })
    }

    private fun buildSponsorBannerData(eventConfig: EventConfig) {
        // A sponsorBanner of only spaces counts as blank, so bannerUrl is used instead; sponsorUrl
        // is passed through unchanged.
        val imageUrl = if (eventConfig.sponsorBanner.isNotBlank()) {
            eventConfig.sponsorBanner
        } else {
            eventConfig.bannerUrl
        }

        sponsorBannerData.onNext(
            SponsorBannerData(
                imageUrl = imageUrl,
                url = eventConfig.sponsorUrl
            )
        )
    }

    private fun buildDirectoryData(eventConfig: EventConfig, userTypesWithPeople: List<UserType>) {
        val directoryRoles = listOf(
            UserType.Speaker,
            UserType.Artist,
            UserType.Sponsor,
            UserType.Exhibitor,
            UserType.Attendee
        )

        // intersect keeps the order of directoryRoles and drops duplicates, so user types
        // [Attendee, Speaker, Attendee] give {Speaker, Attendee}. Types outside directoryRoles
        // never appear.
        val filteredDirectoryRoles = directoryRoles.intersect(userTypesWithPeople).toMutableSet()

        if (eventConfig.hideArtistDirectory) {
            filteredDirectoryRoles.remove(UserType.Artist)
        }
        if (eventConfig.hideAttendeeDirectory) {
            filteredDirectoryRoles.remove(UserType.Attendee)
        }
        if (eventConfig.hideExhibitorDirectory) {
            filteredDirectoryRoles.remove(UserType.Exhibitor)
        }
        if (eventConfig.hideVolunteerDirectory) {
            filteredDirectoryRoles.remove(UserType.Volunteer)
        }

        // Each remaining role gets its label from the config strings; an empty set emits an empty
        // list.
        directoryData.onNext(
            filteredDirectoryRoles.map { role ->
                DirectoryItemData(
                    role,
                    getConfigDisplayMessageUseCase.getForRole(eventConfig.strings, role)
                )
            }
        )
    }
}
