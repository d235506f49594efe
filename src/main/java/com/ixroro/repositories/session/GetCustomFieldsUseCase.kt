/*
 * Reads the current event id from user preferences and loads that event's custom fields. A blank
 * id fails the returned Single, and any error is logged.
 */
package com.ixroro.repositories.session

import com.ixroro.models.session.CustomField
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.extensions.logError
import io.reactivex.Single
import javax.inject.Inject

class GetCustomFieldsUseCase @Inject constructor(
    private val customFieldRepository: CustomFieldRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    fun getCustomFieldsForCurrentEvent(): Single<List<CustomField>> {
        return userPreferencesRepository.getCurrentEventId()
            .flatMap {
                // An exception thrown inside flatMap reaches subscribers as the Single's onError.
                if (it.isBlank()) {
                    throw Exception("No current event for get custom fields")
                } else {
                    customFieldRepository.getAllCustomFieldsForEvent(it)
                }
            }
            .logError()
    }
}
