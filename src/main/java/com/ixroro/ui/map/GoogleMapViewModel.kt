/*
 * Loads the data for the event map and exposes it to the UI as Rx streams. supplyMapType stores
 * the requested map type and starts a fetch, which refreshes event data when needed and then zips
 * the event config, the geo map for that type and the sessions into one MapData pushed to mapData.
 * A cluster-marker click records the selected session, and a later info-window click turns it into
 * a show-session event, but only in sessions mode. A deleted event produces a
 * navigate-to-event-search event instead of map data.
 */
package com.ixroro.ui.map

import androidx.lifecycle.ViewModel

import com.ixroro.models.config.EventConfig
import com.ixroro.models.event.EventStrings
import com.ixroro.models.map.GeoMap
import com.ixroro.models.map.MapType
import com.ixroro.models.session.Session
import com.ixroro.network.DeletedEventErrorHandler
import com.ixroro.network.error.NetworkErrorType
import com.ixroro.repositories.assets.GetGeoMapUseCase
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.data.DeleteEventDataUseCase
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.session.GetSessionsUseCase
import com.ixroro.utils.extensions.plus

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import javax.inject.Inject

class GoogleMapViewModel @Inject constructor(
        private val getEventConfigUseCase: GetEventConfigUseCase,
        private val deleteEventDataUseCase: DeleteEventDataUseCase,
        private val fetchEventDataUseCase: FetchEventDataUseCase,
        private val getGeoMapUseCase: GetGeoMapUseCase,
        private val getSessionsUseCase: GetSessionsUseCase
) : ViewModel() {

    /**
     * Holds the fetch subscription and is disposed in onCleared, so a running fetch stops when the
     * ViewModel is cleared.
     */
    private val disposables = CompositeDisposable()

    /**
     * A BehaviorSubject replays the latest MapData to each new observer, so a view that subscribes
     * after the fetch finished still gets the map.
     */
    private val mapData: Subject<MapData> = BehaviorSubject.create()
    /**
     * These one-shot events use PublishSubjects, which deliver only to observers subscribed at the
     * moment of emission and replay nothing.
     */
    private val showSessionScreenEvents: Subject<Session> = PublishSubject.create()
    private val navigateToEventSearchEvents: Subject<Unit> = PublishSubject.create()

    private var mapType: MapType = MapType.SESSIONS
    /**
     * Subscription of the latest fetch, kept so the next call to fetchGeoMap can remove it from
     * disposables.
     */
    private var fetchDisposable: Disposable? = null

    var selectedSession: Session? = null
        private set

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * hide() keeps callers from casting the stream back to a Subject and pushing values into it.
     */
    fun observeMapData(): Observable<MapData> = mapData.hide()
    fun observeShowSessionScreenEvents(): Observable<Session> = showSessionScreenEvents.hide()
    fun observeNavigateToEventSearchEvents(): Observable<Unit> = navigateToEventSearchEvents.hide()

    /**
     * The type must be stored before fetching, because the fetch reads it and tags its result with
     * it.
     */
    fun supplyMapType(mapType: MapType) {
        this.mapType = mapType

        fetchGeoMap()
    }

    /**
     * A null session clears the selection, so a later info-window click emits nothing.
     */
    fun handleClusterMarkerClicks(selectedSession: Session?) {
        this.selectedSession = selectedSession
    }

    fun handleClusterInfoWindowClicks() {
        if (mapType == MapType.SESSIONS) {
            selectedSession?.let({ showSessionScreenEvents.onNext(it) })
        }
    }

    private fun fetchGeoMap() {
        val refreshNetworkCall =
                if (fetchEventDataUseCase.needToRefreshData()) {
                    fetchEventDataUseCase.refreshEventData()
                } else {
                    Completable.complete()
                }

        // Refresh failures are ignored unless the event itself was deleted. A new fetch cancels the
        // one still running, and each result keeps the map type it was fetched for.
        val mapType = mapType
        fetchDisposable?.let { disposables.remove(it) }
        // Work runs on an io scheduler thread and no observeOn follows, so handleMapFetched and
        // the mapData emission happen off the main thread.
        disposables + refreshNetworkCall
                .onErrorResumeNext {
                    // Only an EventDeletedError goes on as an error, skipping the zip and reaching
                    // DeletedEventErrorHandler; any other refresh error completes, so the three
                    // reads below still run.
                    when (it) {
                        is NetworkErrorType.EventDeletedError -> Completable.error(it)
                        else -> Completable.complete()
                    }
                }
                .andThen(
                        Singles.zip(
                                getEventConfigUseCase.getEventConfigForCurrentEvent(),
                                getGeoMapUseCase.getGeoMapForCurrentEvent(mapType),
                                getSessionsUseCase.getSessionsForCurrentEvent()
                        ))
                .subscribeOn(Schedulers.io())
                .subscribe({ (eventConfig, geoMap, sessionsById) ->
                    handleMapFetched(eventConfig, geoMap, sessionsById, mapType)
                }, DeletedEventErrorHandler(deleteEventDataUseCase, {
                    // Callback handed to DeletedEventErrorHandler; its emission is what
                    // observeNavigateToEventSearchEvents delivers.
                    navigateToEventSearchEvents.onNext(Unit)
                })).also { fetchDisposable = it }
    }

    /**
     * Wraps the zipped results in one MapData; timeZoneId is whatever useEventTimezoneOrNull
     * returns, so it may be null.
     */
    private fun handleMapFetched(
            eventConfig: EventConfig,
            geoMap: GeoMap,
            sessionsById: Map<String, Session>,
            mapType: MapType
    ) {
        mapData.onNext(
                MapData(
                        geoMap = geoMap,
                        eventStrings = eventConfig.strings,
                        sessionsMap = sessionsById,
                        mapType = mapType,
                        timeZoneId = eventConfig.useEventTimezoneOrNull()
                ))
    }


    data class MapData(
            val geoMap: GeoMap,
            val eventStrings: EventStrings,
            val sessionsMap: Map<String, Session>,
            val mapType: MapType,
            val timeZoneId: String?
    )
}
