/*
 * Deletes the geo maps of one MapType for the current event, with public entry points fixed to
 * SESSIONS or VENUES.
 */
package com.ixroro.repositories.assets

import com.ixroro.models.map.MapType
import com.ixroro.repositories.preferences.UserPreferencesRepository
import io.reactivex.Completable
import javax.inject.Inject

class ModifyGeoMapUseCase @Inject constructor(
    private val assetsRepository: AssetsRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    fun deleteSessionsGeoMapForCurrentEvent(): Completable = deleteGeoMapsForCurrentEvent(MapType.SESSIONS)

    fun deleteVenuesGeoMapForCurrentEvent(): Completable = deleteGeoMapsForCurrentEvent(MapType.VENUES)

    /**
     * A blank current event id completes silently rather than failing, as custom page deletion
     * does, whereas the geo map fetch returns an error in that case.
     */
    private fun deleteGeoMapsForCurrentEvent(mapType: MapType): Completable =
        userPreferencesRepository.getCurrentEventId()
            .flatMapCompletable { eventId ->
                if (eventId.isNotBlank()) {
                    assetsRepository.deleteGeoMapsForEvent(eventId, mapType)
                } else {
                    Completable.complete()
                }
            }
}
