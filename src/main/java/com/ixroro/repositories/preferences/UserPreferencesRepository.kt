/*
 * Reads and writes one user-preference row, keyed by PREFERENCE_ID, through UserPreferenceQueries
 * wrapped in RxJava types whose callables run the query when subscribed. savePreferences first
 * counts rows, then updates the existing row or inserts a new one.
 */
package com.ixroro.repositories.preferences

import com.ixroro.persistence.DbUserPreference
import com.ixroro.persistence.UserPreferenceQueries
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class UserPreferencesRepository @Inject constructor(
    private val userPreferenceQueries: UserPreferenceQueries
) {

    fun getCurrentEventId(): Single<String> {
        return Single.fromCallable {
            // When there is no row, the result is an empty string, which ModifyFiltersUseCase
            // treats as no current event.
            userPreferenceQueries.getCurrentEventId().executeAsOneOrNull()?.currentEventId ?: ""
        }
    }

    fun getCurrentUserId(): Single<String> {
        return Single.fromCallable {
            userPreferenceQueries.getCurrentUserId().executeAsOneOrNull()?.currentUserId ?: ""
        }
    }

    private fun hasPreferences(): Single<Boolean> {
        return Single.fromCallable {
            // Any row at all counts as having preferences.
            userPreferenceQueries.count().executeAsOne() > 0
        }
    }

    fun savePreferences(data: UserPreferencesUpdateData): Completable {
        return hasPreferences()
            .flatMapCompletable { hasPreferences ->
                if (hasPreferences) {
                    updatePreferences(data)
                } else {
                    // Only reached when the count is zero.
                    createPreferences(data)
                }
            }
    }

    private fun createPreferences(data: UserPreferencesUpdateData): Completable {
        return Completable.fromCallable {
            // Null fields become empty strings here, whereas updatePreferences passes them to the
            // query unchanged.
            userPreferenceQueries.insertOrReplace(
                DbUserPreference(
                    PREFERENCE_ID,
                    data.currentEventId ?: "",
                    data.currentUserId ?: ""
                )
            )
        }
    }

    private fun updatePreferences(data: UserPreferencesUpdateData): Completable {
        return Completable.fromCallable {
            userPreferenceQueries.update(
                PREFERENCE_ID,
                data.currentEventId,
                data.currentUserId
            )
        }
    }

    fun deletePreferences(): Completable {
        return Completable.fromCallable {
            userPreferenceQueries.delete()
        }
    }

    companion object {
        /**
         * The single row id shared by insert and update.
         */
        private const val PREFERENCE_ID = "DEFAULT"
    }
}
