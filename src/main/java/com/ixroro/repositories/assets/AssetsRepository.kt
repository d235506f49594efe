/*
 * Keeps an event's custom page and geo maps in a local database, filling it from the assets API
 * and reading it back as domain models. Fetch methods convert network responses through the
 * private extension functions and then write rows with the query objects. Get methods read rows
 * back and wrap the result in Optional, so a missing row is a value rather than an error. A map
 * and its features live in separate tables keyed by event id and map type, so reads, saves and
 * deletes touch both. The database work in each method sits inside fromCallable, so it runs only
 * when subscribed.
 */
package com.ixroro.repositories.assets

import com.ixroro.models.CustomPage
import com.ixroro.models.CustomPageStatus
import com.ixroro.models.map.Coordinates
import com.ixroro.models.map.GeoMap
import com.ixroro.models.map.MapFeature
import com.ixroro.models.map.MapType
import com.ixroro.network.assets.AssetsApi
import com.ixroro.network.assets.GeoMapResponse
import com.ixroro.network.assets.NetworkCustomPage
import com.ixroro.network.assets.NetworkMapFeature
import com.ixroro.persistence.CustomPageQueries
import com.ixroro.persistence.DbCustomPage
import com.ixroro.persistence.DbGeoMap
import com.ixroro.persistence.DbMapFeature
import com.ixroro.persistence.GeoMapQueries
import com.ixroro.persistence.MapFeatureQueries
import com.ixroro.utils.Optional

import io.reactivex.Completable
import io.reactivex.Single

import javax.inject.Inject

class AssetsRepository @Inject constructor(
    private val customPageQueries: CustomPageQueries,
    private val geoMapQueries: GeoMapQueries,
    private val mapFeatureQueries: MapFeatureQueries,
    private val assetsApi: AssetsApi
) {
    /*Custom Page*/

    fun fetchCustomPage(eventId: String, lastUpdatedTime: Long): Completable {
        // The page is stored under the eventId passed in, not under any id from the response, and
        // saveCustomPage may skip the write depending on the page's status.
        return assetsApi.fetchCustomPage(lastUpdatedTime = lastUpdatedTime)
            .map { it.result.toCustomPage() }
            .flatMapCompletable { saveCustomPage(eventId, it) }
    }

    fun getCustomPage(eventId: String): Single<Optional<CustomPage>> {
        return Single.fromCallable<Optional<CustomPage>> {
            val customPage = customPageQueries.getCustomPageForEvent(eventId).executeAsOneOrNull()?.toCustomPage()
            // A Single cannot emit null, so an absent row becomes Optional.NoValue instead of an
            // error.
            if (customPage != null) Optional.Value(customPage) else Optional.NoValue
        }
    }

    private fun saveCustomPage(eventId: String, customPage: CustomPage): Completable {
        return Completable.fromCallable {
            // Only a page whose status equals CHANGED is written; any other status completes
            // without a write, leaving the previously stored page for the event untouched.
            if (CustomPageStatus.CHANGED.status == customPage.status) {
                customPageQueries.insertOrReplace(customPage.toDbCustomPage(eventId = eventId))
            }
        }
    }

    fun deleteCustomPage(eventId: String): Completable {
        return Completable.fromCallable {
            customPageQueries.deleteForEvent(eventId)
        }
    }

    /*Geo Map*/

    fun fetchGeoMap(eventId: String, mapType: MapType): Completable {
        // andThen lets the delete finish before the save starts, so new features are inserted into
        // an emptied set for this event and map type rather than added to old rows.
        return assetsApi.fetchMap(mapType = mapType.type)
            .map { it.toGeoMap() }
            .flatMapCompletable { geoMap ->
                deleteGeoMapsForEvent(eventId, mapType).andThen(saveGeoMapForEvent(eventId, mapType, geoMap))
            }
    }

    fun getGeoMap(eventId: String, mapType: MapType): Single<Optional<GeoMap>> {
        return Single.fromCallable<Optional<GeoMap>> {
            val geoMap = geoMapQueries.getMapForEventForMapType(eventId, mapType.type).executeAsOneOrNull()?.toGeoMap()
            if (geoMap != null) {
                // DbGeoMap.toGeoMap always leaves mapFeatures empty, so features are loaded from
                // their own table here and attached with copy.
                val mapFeatures = mapFeatureQueries.getFeaturesForEventForType(eventId, mapType.type).executeAsList()
                    .map { it.toMapFeature() }
                Optional.Value(geoMap.copy(mapFeatures = mapFeatures))
            } else {
                Optional.NoValue
            }
        }
    }

    fun deleteGeoMapsForEvent(eventId: String, mapType: MapType): Completable {
        // mergeWith subscribes to both deletions and completes once both finish, with no ordering
        // between them; an error from either ends the merged Completable with that error.
        return deleteMapFeaturesForEvent(eventId, mapType).mergeWith(
            Completable.fromCallable {
                geoMapQueries.deleteForEventForType(eventId, mapType.type)
            }
        )
    }

    private fun deleteMapFeaturesForEvent(eventId: String, mapType: MapType): Completable {
        return Completable.fromCallable {
            mapFeatureQueries.deleteForEventForType(eventId, mapType.type)
        }
    }

    private fun saveGeoMapForEvent(eventId: String, mapType: MapType, geoMap: GeoMap): Completable {
        // As with deletion, the feature inserts and the map row write are merged, not sequenced.
        return saveMapFeaturesForEvent(eventId, mapType, geoMap.mapFeatures).mergeWith(
            Completable.fromCallable {
                geoMapQueries.insertOrReplace(geoMap.toDbGeoMap(eventId, mapType))
            }
        )
    }

    private fun saveMapFeaturesForEvent(eventId: String, mapType: MapType, mapFeatures: List<MapFeature>): Completable {
        return Completable.fromCallable {
            // One transaction covers the whole batch, so if one insert throws, none of the batch
            // is kept and the Completable errors; an empty list writes nothing.
            mapFeatureQueries.transaction {
                mapFeatures.forEach { mapFeature ->
                    mapFeatureQueries.insert(mapFeature.toDbMapFeature(eventId, mapType))
                }
            }
        }
    }

    /**
     * Conversion
     */

    private fun NetworkCustomPage.toCustomPage(): CustomPage {
        // A null caption from the network becomes an empty string; status and content pass through
        // as they are.
        return CustomPage(status, caption ?: "", content)
    }

    private fun CustomPage.toDbCustomPage(eventId: String): DbCustomPage {
        return DbCustomPage(eventId, status, caption, content)
    }

    private fun DbCustomPage.toCustomPage(): CustomPage {
        // Null columns become empty strings, so the model read from the database holds no nulls.
        return CustomPage(status ?: "", caption ?: "", content ?: "")
    }

    private fun GeoMapResponse.toGeoMap(): GeoMap {
        val mapFeatures = features.map { it.toMapFeature() }
        val defaultCoordinates = Coordinates(DEFAULT_LATITUDE, DEFAULT_LONGITUDE)
        // Coordinates are read as [longitude, latitude]: a non-empty metadata center gives that
        // point at the close zoom, else the first feature's point at the close zoom, else the
        // default point at the far zoom; for example, center [-73.9, 40.7] yields
        // Coordinates(40.7, -73.9) with zoom 11f.
        val coordinatesAndZoom = if (metaData.center?.isNotEmpty() == true) Coordinates(
            metaData.center?.get(1) ?: DEFAULT_LATITUDE,
            metaData.center?.get(0) ?: DEFAULT_LONGITUDE
        ) to DEFAULT_CLOSE_ZOOM else if (mapFeatures.isNotEmpty()) mapFeatures.first().coordinates to DEFAULT_CLOSE_ZOOM else defaultCoordinates to DEFAULT_FAR_ZOOM
        return GeoMap(
            location = metaData.location,
            center = coordinatesAndZoom.first,
            defaultZoom = coordinatesAndZoom.second,
            timeZone = metaData.tz,
            mapFeatures = mapFeatures
        )
    }

    private fun GeoMap.toDbGeoMap(eventId: String, mapType: MapType): DbGeoMap {
        return DbGeoMap(eventId, mapType.type, location, center.latitude, center.longitude, defaultZoom, timeZone)
    }

    private fun DbGeoMap.toGeoMap(): GeoMap {
        return GeoMap(
            location = location ?: "",
            center = Coordinates(centerLatitude ?: DEFAULT_LATITUDE, centerLongitude ?: DEFAULT_LONGITUDE),
            defaultZoom = defaultZoom ?: DEFAULT_CLOSE_ZOOM,
            timeZone = timeZone ?: "",
            mapFeatures = emptyList()
        )
    }

    private fun NetworkMapFeature.toMapFeature(): MapFeature {
        return MapFeature(
            sessionId = sessionId,
            name = properties.name ?: "",
            title = properties.title ?: "",
            coordinates = Coordinates(geometry.coordinates[1], geometry.coordinates[0])
        )
    }

    private fun MapFeature.toDbMapFeature(eventId: String, mapType: MapType): DbMapFeature {
        // The eventId and map type columns are the keys that getFeaturesForEventForType and
        // deleteForEventForType filter on.
        return DbMapFeature(sessionId, eventId, mapType.type, name, title, coordinates.latitude, coordinates.longitude)
    }

    private fun DbMapFeature.toMapFeature(): MapFeature {
        return MapFeature(
            sessionId = sessionId,
            title = title ?: "",
            name = name ?: "",
            coordinates = Coordinates(latitude ?: DEFAULT_LATITUDE, longitude ?: DEFAULT_LONGITUDE)
        )
    }

    companion object {
        private const val DEFAULT_CLOSE_ZOOM = 11f
        private const val DEFAULT_FAR_ZOOM = 3f
        private const val DEFAULT_LATITUDE = 39.8283
        private const val DEFAULT_LONGITUDE = -98.5795
    }
}
