/*
 * Keeps the current event's local data in step with the server and removes it on request.
 * startInitialDataImport stores the base URL, clears filters and then runs refreshEventData. That
 * refresh fetches the config, refetches only the parts the config calls for, and then saves
 * filters and config. A single in-progress flag, reported through refreshDataEvents, makes a call
 * made while a refresh runs return at once. deleteData wipes every per-event store in parallel and
 * reports success through dataDeletedEvents. prefManager timestamps link the two paths: a changed
 * base URL resets them, which makes shouldCacheBeRefreshed true.
 */
package com.ixroro.repositories.data

import com.ixroro.models.config.EventConfig
import com.ixroro.models.config.EventConfigStatus
import com.ixroro.network.error.AppNetworkError
import com.ixroro.network.error.NetworkErrorType
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.BaseNotificationManager
import com.ixroro.repositories.UrlProvider
import com.ixroro.repositories.assets.GetCustomPageUseCase
import com.ixroro.repositories.assets.GetGeoMapUseCase
import com.ixroro.repositories.assets.ModifyCustomPageUseCase
import com.ixroro.repositories.assets.ModifyGeoMapUseCase
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.config.ModifyEventConfigUseCase
import com.ixroro.repositories.person.GetPersonUseCase
import com.ixroro.repositories.person.ModifyPersonUseCase
import com.ixroro.repositories.preferences.GetUserPreferencesUseCase
import com.ixroro.repositories.preferences.ModifyFiltersUseCase
import com.ixroro.repositories.preferences.ModifyUserPreferencesUseCase
import com.ixroro.repositories.session.GetSessionsUseCase
import com.ixroro.repositories.session.GetUserSessionsUseCase
import com.ixroro.repositories.session.ModifySessionsUseCase
import com.ixroro.repositories.session.ModifyUserSessionsUseCase
import com.ixroro.repositories.user.ModifyUserUseCase

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

@Singleton
class DataManager @Inject constructor(
    private val accountManager: AccountManager,
    private val notificationManager: BaseNotificationManager,
    private val prefManager: PrefManager,
    private val urlProvider: UrlProvider,
    private val getCustomPageUseCase: GetCustomPageUseCase,
    private val modifyCustomPageUseCase: ModifyCustomPageUseCase,
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val modifyEventConfigUseCase: ModifyEventConfigUseCase,
    private val getGeoMapUseCase: GetGeoMapUseCase,
    private val modifyGeoMapUseCase: ModifyGeoMapUseCase,
    private val getPersonUseCase: GetPersonUseCase,
    private val modifyPersonUseCase: ModifyPersonUseCase,
    private val getSessionsUseCase: GetSessionsUseCase,
    private val modifySessionsUseCase: ModifySessionsUseCase,
    private val getUserSessionsUseCase: GetUserSessionsUseCase,
    private val modifyUserSessionsUseCase: ModifyUserSessionsUseCase,
    private val getUserPreferencesUseCase: GetUserPreferencesUseCase,
    private val modifyUserPreferencesUseCase: ModifyUserPreferencesUseCase,
    private val modifyFiltersUseCase: ModifyFiltersUseCase,
    private val modifyUserUseCase: ModifyUserUseCase
) {
    enum class RefreshDataState {
        IN_PROGRESS,
        COMPLETED
    }

    /**
     * Null until the first refresh is subscribed. After that it only changes between IN_PROGRESS
     * and COMPLETED.
     */
    private var currentRefreshDataState: RefreshDataState? = null

    /**
     * A PublishSubject replays nothing, so observers see only state changes that happen after they
     * subscribe.
     */
    private val refreshDataEvents = PublishSubject.create<RefreshDataState>()

    private val dataDeletedEvents = PublishSubject.create<Unit>()

    /**
     * hide() gives callers the events but no way to emit into the subject.
     */
    fun observeRefreshDataEvents() = refreshDataEvents.hide()

    fun observeDataDeletedEvents() = dataDeletedEvents.hide()

    fun deleteDataForVersionIfNeeded(): Completable =
        when {
            // The user is deleted only after every data deletion has completed, because andThen
            // runs the steps in order.
            prefManager.shouldClearDataForVersion() -> deleteData().andThen(modifyUserUseCase.deleteCurrentUser())
            else -> Completable.complete()
        }

    /**
     * mergeArray runs all deletions at once and completes only when each one has. If any deletion
     * fails, the merged Completable fails, so the token reset and dataDeletedEvents emission below
     * are skipped.
     */
    fun deleteData(): Completable =
        Completable.mergeArray(
            modifyEventConfigUseCase.deleteEventConfigForCurrentEvent(),
            modifyGeoMapUseCase.deleteSessionsGeoMapForCurrentEvent(),
            modifyGeoMapUseCase.deleteVenuesGeoMapForCurrentEvent(),
            modifyCustomPageUseCase.deleteCustomPageForCurrentEvent(),
            modifyPersonUseCase.removePeopleForCurrentEvent(),
            modifySessionsUseCase.deleteSessionsForCurrentEvent(),
            modifyUserSessionsUseCase.deleteUserSessionsForCurrentEvent(),
            modifyFiltersUseCase.deleteFiltersForCurrentEvent(),
            modifyUserPreferencesUseCase.deleteUserPreferences()
        )
            .doOnComplete {
                // Set to an empty string only after a fully successful deletion.
                prefManager.passwallToken = ""
                dataDeletedEvents.onNext(Unit)
            }

    fun fetchEventConfig(url: String): Single<EventConfig> {
        // This runs when the method is called, not on subscription. The URL therefore stays saved
        // even if the returned Single is never subscribed or fails.
        urlProvider.saveBaseUrlForCurrentEvent(url)
        return fetchConfig()
    }

    fun startInitialDataImport(url: String = ""): Completable {
        // A blank argument falls back to the stored URL, which makes the comparison below false
        // and keeps the timestamps.
        val baseUrl = if (url.isNotBlank()) url else urlProvider.getBaseUrlForCurrentEvent()
        if (urlProvider.getBaseUrlForCurrentEvent() != baseUrl) {
            // With lastUpdateTime at 0, shouldCacheBeRefreshed computes 0 + 7,200,000 < now, which
            // is true. The next check therefore asks for a refresh.
            prefManager.lastUpdateTime = 0L
            prefManager.lastModifiedTime = 0L
        }
        urlProvider.saveBaseUrlForCurrentEvent(baseUrl)
        // Filters are cleared first. refreshEventData saves default filters for the event once its
        // fetches succeed.
        return modifyFiltersUseCase.deleteFiltersForCurrentEvent()
            .andThen(refreshEventData())
    }

    fun refreshEventData(): Completable {
        // This check runs when the method is called, while IN_PROGRESS is only set when a returned
        // Completable is subscribed.
        if (currentRefreshDataState == RefreshDataState.IN_PROGRESS) {
            return Completable.complete()
        }

        // zip subscribes to both sources and emits once each has produced a value. Either failing
        // fails the whole refresh.
        return Singles.zip(
            getUserPreferencesUseCase.getCurrentEventId(),
            fetchConfig()
        )
            .doOnSubscribe {
                currentRefreshDataState = RefreshDataState.IN_PROGRESS
                refreshDataEvents.onNext(currentRefreshDataState!!)
            }
            .flatMap { (eventId, newEventConfig) ->
                val hasConfigChanged = EventConfigStatus.fromString(newEventConfig.status) !is EventConfigStatus.Unchanged
                // Stored people are removed before the parallel fetches begin. The merged fetches
                // always include fetching all people, whatever the status.
                modifyPersonUseCase.removePeopleForCurrentEvent()
                    .andThen(
                        Completable.mergeArray(
                            fetchSessionsGeoMap(newEventConfig, hasConfigChanged),
                            fetchVenueGeoMap(newEventConfig, hasConfigChanged),
                            fetchCustomPage(newEventConfig),
                            fetchMySessions(),
                            fetchSessions(hasConfigChanged),
                            getPersonUseCase.fetchAllPeopleForCurrentEvent()
                        )
                    )
                    .toSingle { Pair(eventId, newEventConfig) }
            }
            .flatMapCompletable { (eventID, eventConfig) ->
                Completable.mergeArray(
                    modifyFiltersUseCase.saveDefaultFilterPreferencesForEvent(eventConfig),
                    saveConfig(eventID, eventConfig)
                )
            }
            .onErrorResumeNext { error -> Completable.error(NetworkErrorType.getNetworkErrorType(error) ?: error) }
            .doOnEvent {
                // Runs on completion and on error, so a failed refresh does not block the next
                // one; a refresh disposed before either is marked completed below.
                currentRefreshDataState = RefreshDataState.COMPLETED
                refreshDataEvents.onNext(currentRefreshDataState!!)
            }
            .doOnDispose {
                // The guard stops a disposal after completion or error from emitting COMPLETED a
                // second time.
                if (currentRefreshDataState == RefreshDataState.IN_PROGRESS) {
                    currentRefreshDataState = RefreshDataState.COMPLETED
                    refreshDataEvents.onNext(currentRefreshDataState!!)
                }
            }
    }

    /**
     * True when more than two hours have passed since the last saved refresh.
     */
    fun shouldCacheBeRefreshed() =
        prefManager.lastUpdateTime + TimeUnit.HOURS.toMillis(2L) < System.currentTimeMillis()

    private fun fetchConfig(): Single<EventConfig> {
        return getEventConfigUseCase
            .fetchEventConfigForCurrentEvent()
            .doOnError { error -> Timber.e(error, "Failed to fetch config") }
    }

    /**
     * Called only after every fetch has succeeded. It records the refresh time when it is called,
     * not when its Completable is subscribed.
     */
    private fun saveConfig(previousEventId: String, newEventConfig: EventConfig): Completable {
        val hasConfigChanged = EventConfigStatus.fromString(newEventConfig.status) !is EventConfigStatus.Unchanged

        prefManager.lastUpdateTime = System.currentTimeMillis()

        return when {
            // A changed config is stored from the fetched value, which updates the base URL and
            // lastModifiedTime. An unchanged one is reloaded through
            // getEventConfigForCurrentEvent.
            hasConfigChanged -> Single.fromCallable {
                urlProvider.saveBaseUrlForCurrentEvent(newEventConfig.baseUrl)
                prefManager.lastModifiedTime = newEventConfig.lastModified
                newEventConfig
            }
            else -> getEventConfigUseCase.getEventConfigForCurrentEvent()
        }
            .doOnSuccess { eventConfig ->
                if (previousEventId.isNotBlank() && eventConfig.eventId != previousEventId) {
                    notificationManager.unsubscribeFromNotificationTopicWithId(previousEventId)
                }
                notificationManager.subscribeToNotificationTopicWithId(eventConfig.eventId)
            }
            .ignoreElement()
    }

    private fun fetchCustomPage(eventConfig: EventConfig): Completable {
        return when {
            // This passes the lastModifiedTime from before this refresh, because saveConfig
            // updates it only after the fetches complete.
            eventConfig.showCustomPage -> getCustomPageUseCase
                .fetchCustomPage(eventConfig.eventId, prefManager.lastModifiedTime)
                .doOnError { error -> Timber.e(error, "Failed to fetch custom page") }
            else -> Completable.complete()
        }
    }

    private fun fetchSessionsGeoMap(eventConfig: EventConfig, hasConfigChanged: Boolean): Completable {
        return when {
            // Runs only when the config changed and showGeoMap is set.
            hasConfigChanged && eventConfig.showGeoMap -> getGeoMapUseCase.fetchSessionsGeoMapForEvent(eventConfig.eventId)
                .doOnError { error -> Timber.e(error, "Failed to fetch sessions map") }
            else -> Completable.complete()
        }
    }

    private fun fetchVenueGeoMap(eventConfig: EventConfig, hasConfigChanged: Boolean): Completable {
        return when {
            hasConfigChanged && eventConfig.showGeoMap -> getGeoMapUseCase.fetchVenuesGeoMapForEvent(eventConfig.eventId)
                .doOnError { error -> Timber.e(error, "Failed to fetch venues map") }
            else -> Completable.complete()
        }
    }

    private fun fetchSessions(hasConfigChanged: Boolean): Completable {
        return when {
            // An unchanged config skips the fetch.
            hasConfigChanged -> getSessionsUseCase.fetchSessionsForCurrentEvent()
                .doOnError { error -> Timber.e(error, "Failed to fetch sessions") }
            else -> Completable.complete()
        }
    }

    private fun fetchMySessions(): Completable =
        when {
            // Signed-out users skip the fetch entirely, so no error can come from it.
            accountManager.isSignedIn() -> getUserSessionsUseCase
                .fetchUserSessionsForCurrentEvent()
                .doOnError { error -> Timber.e(error, "Failed to fetch user sessions") }
                // A 403 for the user's sessions is not treated as a failure of the refresh
                .onErrorResumeNext { error ->
                    when {
                        // Any other error fails the merged fetch, and with it the whole refresh.
                        error is AppNetworkError.NetworkError && error.errorCode == 403 -> Completable.complete()
                        else -> Completable.error(error)
                    }
                }
            else -> Completable.complete()
        }
}
