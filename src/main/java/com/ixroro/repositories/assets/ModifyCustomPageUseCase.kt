/*
 * Deletes the custom page stored for the current event. When preferences hold a blank event id,
 * the Completable simply completes and AssetsRepository is never called.
 */
package com.ixroro.repositories.assets

import com.ixroro.repositories.preferences.UserPreferencesRepository
import io.reactivex.Completable
import javax.inject.Inject

class ModifyCustomPageUseCase @Inject constructor(
    private val assetsRepository: AssetsRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    fun deleteCustomPageForCurrentEvent(): Completable = userPreferencesRepository.getCurrentEventId()
        .flatMapCompletable { eventId ->
            if (eventId.isNotBlank()) {
                assetsRepository.deleteCustomPage(eventId)
            } else {
                Completable.complete()
            }
        }
}
