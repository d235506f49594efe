/*
 * Looks up the current event id in user preferences and reads or refreshes that event's geo map of
 * one MapType through AssetsRepository. The get path emits the stored map. The fetch paths emit
 * only completion. The ForEvent variants skip the preference lookup and take the id from the
 * caller.
 */
package com.ixroro.repositories.assets

import com.ixroro.models.map.GeoMap
import com.ixroro.models.map.MapType
import com.ixroro.repositories.preferences.UserPreferencesRepository
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class GetGeoMapUseCase @Inject constructor(
    private val assetsRepository: AssetsRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    fun getSessionsGeoMapForCurrentEvent(): Single<GeoMap> = getGeoMapForCurrentEvent(MapType.SESSIONS)

    fun getVenuesGeoMapForCurrentEvent(): Single<GeoMap> = getGeoMapForCurrentEvent(MapType.VENUES)

    /**
     * A blank current event id or an empty Optional ends the Single with an error, because RxJava
     * turns exceptions thrown inside flatMap and map into onError.
     */
    fun getGeoMapForCurrentEvent(mapType: MapType): Single<GeoMap> =
        userPreferencesRepository.getCurrentEventId()
            .flatMap { eventId ->
                if (eventId.isNotBlank()) {
                    assetsRepository.getGeoMap(eventId, mapType)
                        .map { geoMapOptional ->
                            if (geoMapOptional.hasValue()) {
                                geoMapOptional.readValueSafe()
                            } else {
                                throw Exception("No ${mapType.type} map found for current event")
                            }
                        }
                } else {
                    throw Exception("No current event for get gro map")
                }
            }

    fun fetchSessionsGeoMapForCurrentEvent(): Completable = fetchGeoMapForCurrentEvent(MapType.SESSIONS)

    fun fetchVenuesGeoMapForCurrentEvent(): Completable = fetchGeoMapForCurrentEvent(MapType.VENUES)

    /**
     * Unlike the get path, a blank id is returned as Completable.error instead of being thrown,
     * and both reach the subscriber as an error.
     */
    private fun fetchGeoMapForCurrentEvent(mapType: MapType): Completable =
        userPreferencesRepository.getCurrentEventId()
            .flatMapCompletable { eventId ->
                if (eventId.isNotBlank()) {
                    assetsRepository.fetchGeoMap(eventId, mapType)
                } else {
                    Completable.error(Exception("No current event for fetch geo map"))
                }
            }

    fun fetchSessionsGeoMapForEvent(eventId: String): Completable = fetchGeoMapForEvent(eventId, MapType.SESSIONS)

    fun fetchVenuesGeoMapForEvent(eventId: String): Completable = fetchGeoMapForEvent(eventId, MapType.VENUES)

    /**
     * No blank check is made here, so the caller's id goes to the repository as given.
     */
    private fun fetchGeoMapForEvent(
        eventId: String,
        mapType: MapType
    ): Completable = assetsRepository.fetchGeoMap(eventId, mapType)
}
