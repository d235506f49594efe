package com.ixroro.repositories.preferences

import io.reactivex.Single

import javax.inject.Inject

/**
 * Gives access to the current event ID only.
 */
class GetUserPreferencesUseCase @Inject constructor(
  private val userPreferencesRepository: UserPreferencesRepository
) {
  /**
   * Gets the current event ID from user preferences
   */
  fun getCurrentEventId(): Single<String> = userPreferencesRepository.getCurrentEventId()
}
