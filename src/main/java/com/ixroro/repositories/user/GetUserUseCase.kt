/*
 * Loads the signed-in user: fetchCurrentUser asks UserRepository for the id behind the stored
 * account token, saves it as the current user id in preferences, then reads it back through
 * getCurrentUser to load the full User and pass it to analytics.
 */
package com.ixroro.repositories.user

import com.ixroro.models.auth.User
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.UrlProvider
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.repositories.preferences.UserPreferencesUpdateData

import io.reactivex.Completable
import io.reactivex.Single

import javax.inject.Inject

class GetUserUseCase @Inject constructor(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val userRepository: UserRepository,
    private val prefManager: PrefManager,
    private val urlProvider: UrlProvider,
    private val analyticsRecorder: BaseAnalyticsRecorder
) {

    fun fetchCurrentUser(baseUrl: String): Completable {
        return userRepository.fetchUser(prefManager.accountToken)
            .flatMapCompletable { userId ->
                userPreferencesRepository.savePreferences(
                    UserPreferencesUpdateData(
                        currentUserId = userId
                    )
                )
            }.andThen(getCurrentUser())
            // A given base URL is used only for this request and restored afterwards.
            .doOnSubscribe {
                if (baseUrl.isNotBlank()) {
                    urlProvider.currentBaseUrl = baseUrl
                }
            }
            .doOnEvent { _, _ -> if (baseUrl.isNotBlank()) urlProvider.restoreCurrentBaseUrl() }
            .doOnSuccess { analyticsRecorder.updateUser(it) }
            .ignoreElement()
    }

    fun getCurrentUser(): Single<User> {
        return userPreferencesRepository.getCurrentUserId()
            .flatMap { currentUserId ->
                if (currentUserId.isNotBlank()) {
                    userRepository.getUser(currentUserId)
                } else {
                    throw Exception("No current user id for get current user")
                }
            }
    }
}
