/*
 * Reads, observes, saves and deletes per-event filter preferences through generated queries,
 * mapping between database rows and the FilterPreferences model. Reads fall back to an empty
 * default when no row exists for the event. Each observer registers a change listener on its query
 * and keeps the pair in a list exposed through the disposable contract, so listeners stay
 * registered until cleared through that interface.
 */
package com.ixroro.repositories.preferences

import com.ixroro.models.filter.FilterPreferences
import com.ixroro.persistence.DbFilterPreferences
import com.ixroro.persistence.FilterPreferencesQueries
import com.ixroro.persistence.listenToChanges
import com.ixroro.repositories.DisposableRepository
import com.ixroro.utils.extensions.csvToList
import com.ixroro.utils.extensions.toCsvString
import com.squareup.sqldelight.Query

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import javax.inject.Inject

class FilterPreferencesRepository @Inject constructor(
  private val filterPreferencesQueries: FilterPreferencesQueries
) : DisposableRepository {
  /**
   * Holds every query and listener pair registered by observeFilterPreferencesForEvent; this class
   * adds entries but never removes them.
   */
  override val queriesWithListeners = mutableListOf<Pair<Query<Any>, Query.Listener>>()

  fun getFilterPreferencesForEvent(eventId: String): Single<FilterPreferences> =
    Single.fromCallable {
      filterPreferencesQueries.getForEvent(eventId, ::mapDbFilterPreferencesToFilterPreferences)
        .executeAsOneOrNull() ?: createDefaultFilterPreferences()
    }

  fun observeFilterPreferencesForEvent(eventId: String): Observable<FilterPreferences> =
    Observable.create { emitter ->
      val query = filterPreferencesQueries.getForEvent(
        eventId, ::mapDbFilterPreferencesToFilterPreferences
      )
      // The listener is registered before the first emission, so a change landing between the read
      // and the registration still triggers a fresh emit; the stream never completes on its own.
      queriesWithListeners += query to query.listenToChanges {
        if (!emitter.isDisposed) {
          emitter.onNext(query.executeAsOneOrNull() ?: createDefaultFilterPreferences())
        }
      }
      emitter.onNext(query.executeAsOneOrNull() ?: createDefaultFilterPreferences())
    }

  fun saveFilterPreferencesForEvent(
    eventId: String,
    preferences: FilterPreferences
  ): Completable =
    Completable.fromCallable {
      filterPreferencesQueries.insertOrReplace(preferences.toDbFilterPreferences(eventId))
    }

  fun deleteFilterPreferencesForEvent(eventId: String): Completable =
    Completable.fromCallable {
      filterPreferencesQueries.deleteForEvent(eventId)
    }

  private fun createDefaultFilterPreferences(): FilterPreferences =
    FilterPreferences("", "", mapOf(), mapOf())

  private fun mapDbFilterPreferencesToFilterPreferences(
    @Suppress("UNUSED_PARAMETER") eventId: String,
    date: String?,
    venue: String?,
    types: String?,
    custom: String?
  ): FilterPreferences =
    FilterPreferences(
      date ?: "",
      venue ?: "",
      types.csvToList().map { it to true }.toMap(),
      custom.csvToList().map { it to true }.toMap()
    )

  /**
   * Only keys whose value is true are written, so false entries are dropped, and reading back maps
   * each stored key to true; for example, types {talk=true, panel=false} comes back as
   * {talk=true}.
   */
  private fun FilterPreferences.toDbFilterPreferences(eventId: String): DbFilterPreferences =
    DbFilterPreferences(
      eventId,
      date,
      venue,
      types.filter { it.value }.map { it.key }.toCsvString(),
      filters.filter { it.value }.map { it.key }.toCsvString()
    )
}
