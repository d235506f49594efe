/*
 * Resolves the current event ID from user preferences and forwards it to the filter preferences
 * repository, failing the stream when no event is selected; disposing releases the repository's
 * query listeners.
 */
package com.ixroro.repositories.preferences

import com.ixroro.models.filter.FilterPreferences
import com.ixroro.repositories.DisposableUseCase
import com.ixroro.utils.extensions.logError

import io.reactivex.Observable
import io.reactivex.Single

import javax.inject.Inject

class GetFilterPreferencesUseCase @Inject constructor(
  private val filterPreferencesRepository: FilterPreferencesRepository,
  private val userPreferencesRepository: UserPreferencesRepository
) : DisposableUseCase {

  override fun dispose() {
    filterPreferencesRepository.clearQueryListeners()
  }

  /**
   * Gets filter preferences for the current event
   */
  fun getFilterPreferencesForCurrentEvent(): Single<FilterPreferences> =
    userPreferencesRepository.getCurrentEventId()
      .flatMap { currentEventId ->
        if (currentEventId.isBlank()) {
          // A blank ID, including one made only of whitespace, yields an error rather than looking
          // up preferences for an empty event key.
          Single.error(Exception("No current event for get filter preferences"))
        } else {
          filterPreferencesRepository.getFilterPreferencesForEvent(currentEventId)
        }
      }
      .logError()

  fun observeFilterPreferencesForCurrentEvent(): Observable<FilterPreferences> =
    userPreferencesRepository.getCurrentEventId()
      .flatMapObservable { currentEventId ->
        if (currentEventId.isBlank()) {
          Observable.error(Exception("No current event for get filter preferences"))
        } else {
          // Unlike the single read, this stream stays open and emits again whenever the registered
          // query listener fires, until dispose clears the repository's listeners.
          filterPreferencesRepository.observeFilterPreferencesForEvent(currentEventId)
        }
      }
      .logError()
}
