/*
 * Exposes deletion of the stored user preferences as a Completable by delegating straight to
 * UserPreferencesRepository.
 */
package com.ixroro.repositories.preferences

import io.reactivex.Completable
import javax.inject.Inject

class ModifyUserPreferencesUseCase @Inject constructor(
    private val userPreferencesRepository: UserPreferencesRepository
) {

    fun deleteUserPreferences(): Completable {
        return userPreferencesRepository.deletePreferences()
    }
}
