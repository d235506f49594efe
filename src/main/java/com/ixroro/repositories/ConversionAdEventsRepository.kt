/*
 * Records which event ids already have an entry in the conversion-ad table and checks for them,
 * running each query lazily when its Rx stream is subscribed.
 */
package com.ixroro.repositories

import com.ixroro.persistence.ConversionAdEventsQueries
import com.ixroro.persistence.DbConversionAdEvents
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class ConversionAdEventsRepository @Inject constructor(
        private val queries: ConversionAdEventsQueries
) {
    /**
     * The result is true only when a row for eventId exists.
     */
    fun hasEntryForEvent(eventId: String): Single<Boolean> = Single.fromCallable {
        queries.get(eventId).executeAsOneOrNull() != null
    }

    fun addEntryForEvent(eventId: String): Completable = Completable.fromCallable {
        queries.insert(DbConversionAdEvents(eventId))
    }
}
