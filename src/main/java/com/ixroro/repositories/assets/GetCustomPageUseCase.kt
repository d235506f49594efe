/*
 * Gives callers access to custom pages: fetching passes straight through to AssetsRepository,
 * while reading first resolves the current event id from user preferences and then loads the
 * stored page for that event.
 */
package com.ixroro.repositories.assets

import com.ixroro.models.CustomPage
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.Optional
import com.ixroro.utils.extensions.logError

import io.reactivex.Completable
import io.reactivex.Single

import javax.inject.Inject

class GetCustomPageUseCase @Inject constructor(
    private val assetsRepository: AssetsRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) {
    fun fetchCustomPage(eventId: String, lastUpdateTime: Long): Completable {
        return assetsRepository.fetchCustomPage(eventId = eventId, lastUpdatedTime = lastUpdateTime)
    }

    fun getCustomPageForCurrentEvent(): Single<Optional<CustomPage>> {
        return userPreferencesRepository.getCurrentEventId()
            .flatMap {
                // A blank id, empty or only whitespace, means no current event, so the Single
                // fails instead of querying. logError is chained after flatMap, so it applies to
                // this error and also to failures from the preference read or the query.
                if (it.isNotBlank()) {
                    assetsRepository.getCustomPage(it)
                } else {
                    Single.error(Exception("No current event for custom page"))
                }
            }.logError()
    }

}
