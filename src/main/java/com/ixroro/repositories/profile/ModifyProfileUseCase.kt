/*
 * Coordinates profile edits. Each method first sends the change to the server through
 * ProfileRepository, then passes old and new values to the modify use cases. updateProfile
 * re-reads the user after the server update and only then writes the person record. The three
 * toggle methods read the current user, send one flag, carry the same user forward with toSingle,
 * and apply a copy of it with that flag changed. Errors pass through logError, and updateProfile
 * also maps them to a user-facing message.
 */
package com.ixroro.repositories.profile

import com.ixroro.models.auth.User
import com.ixroro.models.user.Person
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.person.ModifyPersonUseCase
import com.ixroro.repositories.user.GetUserUseCase
import com.ixroro.repositories.user.ModifyUserUseCase
import com.ixroro.repositories.user.UserRepository
import com.ixroro.repositories.utils.transformErrorToMessage
import com.ixroro.utils.BasePerformanceTracker
import com.ixroro.utils.extensions.logError

import io.reactivex.Completable

import javax.inject.Inject

/**
 * Injected with a repository for server calls plus use cases that write user and person data; the
 * performance tracker times only the three toggle methods.
 */
class ModifyProfileUseCase
@Inject constructor(
    private val profileRepository: ProfileRepository,
    internal val userRepository: UserRepository,
    internal val modifyPersonUseCase: ModifyPersonUseCase,
    private val getUserUseCase: GetUserUseCase,
    internal val modifyUserUseCase: ModifyUserUseCase,
    internal val prefManager: PrefManager,
    private val analyticsRecorder: BaseAnalyticsRecorder,
    internal val performanceTracker: BasePerformanceTracker
) {

    // The user returned by the server supplies only its id. fetchUser with the stored account
    // token runs first, but its result is ignored in favor of getUser(id), so the person update
    // compares the caller's currentUser against the freshly read user. The analytics event fires
    // on subscribe, so it is recorded even when the update later fails.
    fun updateProfile(currentUser: User, updateData: ProfileUpdateData): Completable {
        return profileRepository.updateUser(updateData)
            .doOnSubscribe { analyticsRecorder.recordEvent("update_profile") }
            .flatMap { updatedUser ->
                userRepository.fetchUser(prefManager.accountToken).flatMap { userRepository.getUser(updatedUser.id) }
            }
            .flatMapCompletable { updatedUser ->
                modifyPersonUseCase.updatePerson(currentUser.toPerson(), updatedUser.toPerson())
            }.logError()
            .transformErrorToMessage(message = "There was an unexpected error trying to save the profile. Please " +
                    "try again at a later time.")
    }

    // The server is told first, and only after it completes is the same user re-emitted for the
    // local writes. mergeArray subscribes the user and person updates together and completes when
    // both do; if either one errors, the merged Completable errors.
    fun updatePrivacyForCurrentUser(isPrivate: Boolean): Completable {
        return getUserUseCase.getCurrentUser()
            .flatMap { user ->
                profileRepository.updatePrivacy(isPrivate, user.email)
                    .toSingle { user }
            }
            .flatMapCompletable { user ->
                val person = user.toPerson()
                Completable.mergeArray(
                    modifyUserUseCase.updateUser(user, user.copy(isPrivate = isPrivate)),
                    modifyPersonUseCase.updatePerson(person, person.copy(isPrivate = isPrivate))
                ).doOnSubscribe {
                    // Tracking starts when the merged local writes are subscribed, after the
                    // server call has finished, so the span covers only those writes; endTracking
                    // is reached only on completion, not on error.
                    performanceTracker.startNewTracking("update_privacy")
                }.doOnComplete {
                    performanceTracker.endTracking("update_privacy")
                }
            }.logError()
    }

    // Same order as the privacy toggle, but only the user record changes: its optIns copy gets
    // individualEmails set, while the server receives the opt-email-individual flag.
    fun updateEmailAnnouncementsForCurrentUser(on: Boolean): Completable {
        return getUserUseCase.getCurrentUser()
            .flatMap { user ->
                profileRepository.updateEmailAnnouncements(on, user.email).toSingle { user }
            }
            .flatMapCompletable { user ->
                modifyUserUseCase.updateUser(
                    user,
                    user.copy(optIns = user.optIns.copy(individualEmails = on))
                ).doOnSubscribe {
                    performanceTracker.startNewTracking("update_email_announcements")
                }.doOnComplete {
                    performanceTracker.endTracking("update_email_announcements")
                }
            }.logError()
    }

    // Mirrors the announcements toggle for the emailNotifications opt-in, using the repository's
    // updateEmailReminder call.
    fun updateEmailNotificationsForCurrentUser(on: Boolean): Completable {
        return getUserUseCase.getCurrentUser()
            .flatMap { user ->
                profileRepository.updateEmailReminder(on, user.email).toSingle { user }
            }
            .flatMapCompletable { user ->
                modifyUserUseCase.updateUser(
                    user,
                    user.copy(optIns = user.optIns.copy(emailNotifications = on))
                ).doOnSubscribe {
                    performanceTracker.startNewTracking("update_email_notifications")
                }.doOnComplete {
                    performanceTracker.endTracking("update_email_notifications")
                }
            }.logError()
    }

    // Builds a Person from the User's fields in constructor order. The last two arguments are
    // fixed at 0 and an empty list rather than read from the user, so they never carry over from
    // it.
    internal fun User.toPerson(): Person {
        return Person(
            id, username, name, firstName, lastName, email, company, position, level, location, booth, about,
            url, avatarUrl, facebookUrl, twitterUrl, linkedinUrl, instagramUrl, snapchatUrl, shortLink, videoStreamUrl,
            isPrivate, 0, emptyList()
        )
    }
}
