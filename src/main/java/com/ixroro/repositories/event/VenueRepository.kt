/*
 * Moves an event's venues between the VenueQueries store and the Venue model, behind Rx types.
 * Reads run the per-event query with a mapper that turns nullable columns into defaults. Saves tag
 * each venue with the event id and insert-or-replace it. Deletes drop every row for the event.
 * Each body sits in fromCallable, so no query runs until the returned Single or Completable is
 * subscribed.
 */
package com.ixroro.repositories.event

import com.ixroro.models.Venue
import com.ixroro.persistence.DbVenue
import com.ixroro.persistence.VenueQueries
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class VenueRepository @Inject constructor(private val venueQueries: VenueQueries) {
    fun getAllVenuesForEvent(eventId: String): Single<List<Venue>> {
        return Single.fromCallable {
            // executeAsList runs on subscription, on the subscriber's scheduler, not when this
            // method is called.
            venueQueries.getAllForEvent(eventId, ::dbVenueToVenue).executeAsList()
        }
    }

    fun saveVenuesForEvent(eventId: String, venues: List<Venue>): Completable {
        return Completable.fromCallable {
            // Wrapping the loop in one transaction groups all inserts into a single commit instead
            // of one per venue.
            venueQueries.transaction {
                venues.forEach {
                    venueQueries.insertOrReplace(it.toDbVenue(eventId))
                }
            }
        }
    }

    /**
     * Null columns become "" or 0; eventId only matches the query's row shape and is not stored in
     * Venue.
     */
    private fun dbVenueToVenue(eventId: String, name: String?, address: String?, capacity: Int?): Venue {
        return Venue(
            address = address ?: "",
            name = name ?: "",
            capacity = capacity ?: 0
        )
    }

    private fun Venue.toDbVenue(eventId: String): DbVenue {
        return DbVenue(
            eventId = eventId,
            address = address,
            name = name,
            capacity = capacity
        )
    }

    fun deleteAllVenuesForEvent(eventId: String): Completable {
        return Completable.fromCallable {
            venueQueries.deleteAllForEvent(eventId)
        }
    }
}
