/*
 * Changes or removes the current user's account. updateUser builds one UserUpdateData from a pair
 * of User snapshots and hands it to UserRepository; deleteCurrentUser looks up the current user id
 * in preferences, deletes that user and then clears stored auth through PrefManager.
 */
package com.ixroro.repositories.user

import com.ixroro.models.auth.User
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.extensions.changedValueOrNull
import com.ixroro.utils.extensions.logError

import io.reactivex.Completable

import javax.inject.Inject

class ModifyUserUseCase @Inject constructor(
    private val userRepository: UserRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val prefManager: PrefManager
) {

    /**
     * currentUser is the state before editing and updatedUser the edited copy; each field goes
     * through changedValueOrNull with the old value first and the new value second.
     */
    fun updateUser(
        currentUser: User,
        updatedUser: User
    ): Completable {
        val updateData = UserUpdateData(
            routeUserId = currentUser.id,
            username = changedValueOrNull(currentUser.username, updatedUser.username),
            name = changedValueOrNull(currentUser.name, updatedUser.name),
            firstname = changedValueOrNull(currentUser.firstName, updatedUser.firstName),
            lastname = changedValueOrNull(currentUser.lastName, updatedUser.lastName),
            email = changedValueOrNull(currentUser.email, updatedUser.email),
            company = changedValueOrNull(currentUser.company, updatedUser.company),
            position = changedValueOrNull(currentUser.position, updatedUser.position),
            level = changedValueOrNull(currentUser.level, updatedUser.level),
            address = changedValueOrNull(currentUser.location, updatedUser.location),
            booth = changedValueOrNull(currentUser.booth, updatedUser.booth),
            about = changedValueOrNull(currentUser.about, updatedUser.about),
            url = changedValueOrNull(currentUser.url, updatedUser.url),
            avatarUrl = changedValueOrNull(currentUser.avatarUrl, updatedUser.avatarUrl),
            facebookUrl = changedValueOrNull(currentUser.facebookUrl, updatedUser.facebookUrl),
            twitterUrl = changedValueOrNull(currentUser.twitterUrl, updatedUser.twitterUrl),
            linkedinUrl = changedValueOrNull(currentUser.linkedinUrl, updatedUser.linkedinUrl),
            instagramUrl = changedValueOrNull(currentUser.instagramUrl, updatedUser.instagramUrl),
            snapchatUrl = changedValueOrNull(currentUser.snapchatUrl, updatedUser.snapchatUrl),
            shortLink = changedValueOrNull(currentUser.shortLink, updatedUser.shortLink),
            videoStreamUrl = changedValueOrNull(currentUser.videoStreamUrl, updatedUser.videoStreamUrl),
            isPrivateModeEnabled = changedValueOrNull(currentUser.isPrivate, updatedUser.isPrivate),
            optInForEmail = changedValueOrNull(currentUser.optIns.emailNotifications, updatedUser.optIns.emailNotifications),
            optInForIndividualEmails = changedValueOrNull(currentUser.optIns.individualEmails, updatedUser.optIns.individualEmails)
        )
        return userRepository.updateUser(updateData)
    }

    fun deleteCurrentUser(): Completable {
        return userPreferencesRepository.getCurrentUserId()
            .flatMapCompletable { currentUserId ->
                userRepository.deleteUser(currentUserId)
            }
            .doOnComplete { prefManager.resetAuth() }
            .logError()
    }
}
