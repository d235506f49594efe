/*
 * Wraps the user API and preference storage for profile changes. updateUser sends the full profile
 * and maps the response's result to a User. The three flag methods each send one field and
 * identify the account by email, or by username when the string has no "@"; they drop the response
 * body. The save methods write to PrefManager inside Completable.fromAction, so nothing is stored
 * until the returned Completable is subscribed.
 */
package com.ixroro.repositories.profile

import com.ixroro.models.auth.User
import com.ixroro.network.user.UserApi
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.utils.toUser

import io.reactivex.Completable
import io.reactivex.Single

import javax.inject.Inject

class ProfileRepository
@Inject constructor(
    private val prefManager: PrefManager,
    private val userApi: UserApi
) {

    // Both branches map the response's result through toUser, so callers get the server's view of
    // the user rather than the submitted data.
    fun updateUser(updateData: ProfileUpdateData): Single<User> {
        // An avatar argument is sent only when a delete is requested or new data is present. On
        // delete it is passed even if blank (a null goes as blank, since Retrofit leaves null fields
        // out). Otherwise the avatar argument is left out of the call.
        return if (updateData.deleteAvatar || !updateData.avatarData.isNullOrBlank()) {
            userApi.updateUser(
                email = updateData.email,
                name = updateData.name,
                about = updateData.about,
                company = updateData.company,
                position = updateData.position,
                location = updateData.location,
                website = updateData.website,
                videoStreamUrl = updateData.videoStreamUrl,
                avatar = updateData.avatarData.orEmpty(),
                facebook = updateData.facebookProfile,
                twitter = updateData.twitterProfile,
                linkedin = updateData.linkedInProfile,
                instagram = updateData.instagramProfile,
                snapchat = updateData.snapChatProfile
            )
        } else {
            // Reached when no delete is asked and avatarData is null or blank, for example
            // whitespace only; the call then relies on the avatar parameter's default.
            userApi.updateUser(
                email = updateData.email,
                name = updateData.name,
                about = updateData.about,
                company = updateData.company,
                position = updateData.position,
                location = updateData.location,
                website = updateData.website,
                videoStreamUrl = updateData.videoStreamUrl,
                facebook = updateData.facebookProfile,
                twitter = updateData.twitterProfile,
                linkedin = updateData.linkedInProfile,
                instagram = updateData.instagramProfile,
                snapchat = updateData.snapChatProfile
            )
        }.map { it.result.toUser() }
    }

    // The email argument may hold a username: a value without "@" is sent as username instead.
    // Privacy is sent as the string "1" or "0".
    fun updatePrivacy(isPrivate: Boolean, email: String): Completable {
        return if (email.contains("@")) {
            userApi.updateUser(
                email = email,
                privacy = if (isPrivate) "1" else "0"
            ).ignoreElement()
        } else {
            userApi.updateUser(
                username = email,
                privacy = if (isPrivate) "1" else "0"
            ).ignoreElement()
        }
    }

    // Sends optIns as a JSON object string with the single key opt-email-notifications; for
    // example, on = true gives {"opt-email-notifications":true}. ignoreElement discards the
    // returned user.
    fun updateEmailReminder(on: Boolean, email: String): Completable {
        return if (email.contains("@")) {
            userApi.updateUser(
                email = email,
                optIns = "{\"opt-email-notifications\":$on}"
            ).ignoreElement()
        } else {
            userApi.updateUser(
                username = email,
                optIns = "{\"opt-email-notifications\":$on}"
            ).ignoreElement()
        }
    }

    // Uses the same email-or-username split as updatePrivacy with the key opt-email-individual;
    // ModifyProfileUseCase pairs this call with the local individualEmails opt-in.
    fun updateEmailAnnouncements(on: Boolean, email: String): Completable {
        return if (email.contains("@")) {
            userApi.updateUser(
                email = email,
                optIns = "{\"opt-email-individual\":$on}"
            ).ignoreElement()
        } else {
            userApi.updateUser(
                username = email,
                optIns = "{\"opt-email-individual\":$on}"
            ).ignoreElement()
        }
    }

    // fromAction defers the write, so the email is saved only when the returned Completable is
    // subscribed, and again on each further subscription.
    fun saveEmail(email: String): Completable {
        return Completable.fromAction {
            prefManager.email = email
        }
    }

    // Unlike the save methods, this reads synchronously at call time.
    fun getAccountToken(): String {
        return prefManager.accountToken
    }

    // Deferred like saveEmail; each subscription writes the token again.
    fun saveAccountToken(accountToken: String): Completable {
        return Completable.fromAction {
            prefManager.accountToken = accountToken
        }
    }

    // Same deferred write as saveAccountToken, stored in a separate preference.
    fun savePasswallToken(passwallToken: String): Completable {
        return Completable.fromAction {
            prefManager.passwallToken = passwallToken
        }
    }
}
