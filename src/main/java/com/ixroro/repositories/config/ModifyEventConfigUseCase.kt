/*
 * Deletes the stored configuration of the current event. Only after the deletion completes does it
 * clear the analytics recorder's event id by setting it to an empty string.
 */
package com.ixroro.repositories.config

import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.preferences.UserPreferencesRepository
import io.reactivex.Completable
import javax.inject.Inject

class ModifyEventConfigUseCase @Inject constructor(
    private val eventConfigRepository: EventConfigRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val analyticsRecorder: BaseAnalyticsRecorder
) {

    /**
     * Unlike the asset deletions, no blank-id check is made before calling the repository.
     */
    fun deleteEventConfigForCurrentEvent(): Completable =
        userPreferencesRepository.getCurrentEventId()
            .flatMapCompletable { currentEventId ->
                eventConfigRepository.deleteConfigForEvent(currentEventId)
            }.doOnComplete {
                analyticsRecorder.updateEventId("")
            }
}
