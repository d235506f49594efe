/*
 * Works out which video stream state a session's details should show. It first checks whether the
 * current user holds the attendee role for the session, then tests the stream URL, the time
 * window, registration and sign-in in a fixed order. The first test that fails picks the locked
 * state, and if all of them pass, the stream URL is shown.
 */
package com.ixroro.repositories.session

import com.ixroro.models.event.VideoStreamPrivacy
import com.ixroro.models.media.VideoStreamData
import com.ixroro.models.session.Session
import com.ixroro.models.user.UserType
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.person.role.PersonRoleRepository
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.utils.TimeBuilder
import com.ixroro.utils.extensions.logError
import io.reactivex.Single
import javax.inject.Inject

class SessionDetailsDisplayDataUseCase @Inject constructor(
    private val accountManager: AccountManager,
    private val personRoleRepository: PersonRoleRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val timeBuilder: TimeBuilder
) {

    fun getVideoStreamData(
        session: Session,
        videoStreamPrivacy: VideoStreamPrivacy
    ): Single<VideoStreamData> {
        // The lookup is limited to one id because only whether any id exists matters; a non-empty
        // list means the user attends.
        return userPreferencesRepository.getCurrentUserId().flatMap {
            personRoleRepository.getAllPersonIdsForPersonForRoleForSession(
                sessionId = session.id,
                personId = it,
                role = UserType.Attendee.role,
                limit = 1
            )
        }.map { it.isNotEmpty() }.map { isAttendingSession ->
            val isStreamUrlAvailable = session.videoStreamUrl.isNotBlank()
            val isSignInSatisfied = isSignInSatisfied(videoStreamPrivacy, session)
            val isSessionRegisteredSatisfied =
                isSessionRegisteredSatisfied(videoStreamPrivacy, isAttendingSession)
            // For example, with a minimum of 900000 ms, a session starting 1200000 ms from now
            // stays locked, one starting 600000 ms from now is shown, and one that has already
            // started gives a negative difference and is shown.
            val isTimeToShowSatisfied =
                isTimeToShowSatisfied(videoStreamPrivacy, session.startTime)
            // The order of these branches decides which lock is reported: with a URL present, a
            // start that is too far off and no registration, LockedByTime wins over
            // LockedByRegistration.
            when {
                !isStreamUrlAvailable -> VideoStreamData.NoVideoStream
                !isTimeToShowSatisfied -> VideoStreamData.LockedByTime(videoStreamPrivacy.minTimeBeforeSessionStart)
                !isSessionRegisteredSatisfied -> VideoStreamData.LockedByRegistration
                !isSignInSatisfied -> VideoStreamData.LockedBySignIn
                else -> VideoStreamData.ShowVideoStream(session.videoStreamUrl)
            }
        }.logError()
    }

    /**
     * The sign-in rule is also met when the session is pinned, even for users who are not signed
     * in.
     */
    private fun isSignInSatisfied(videoStreamPrivacy: VideoStreamPrivacy, session: Session) =
        !videoStreamPrivacy.requireSignIn || accountManager.isSignedIn() || session.isPinned

    /**
     * This is met when registration is not required or the user is attending.
     */
    private fun isSessionRegisteredSatisfied(
        videoStreamPrivacy: VideoStreamPrivacy,
        isAttendingSession: Boolean
    ) = !videoStreamPrivacy.requireRegisteredToSession || isAttendingSession

    // A negative minimum time means the stream is never locked by time
    private fun isTimeToShowSatisfied(videoStreamPrivacy: VideoStreamPrivacy, sessionStartTime: Long): Boolean =
        videoStreamPrivacy.minTimeBeforeSessionStart < 0 ||
                (sessionStartTime - timeBuilder.currentTimeInMillis) < videoStreamPrivacy.minTimeBeforeSessionStart
}
