/*
 * Submits a session's rating and comment, then turns the returned status string into a
 * Completable. Only the exact status "OK" completes. Any other value, including the "" the
 * repository emits for a missing status, is logged with the raw value and surfaces as an error
 * with a retry message.
 */
package com.ixroro.repositories.feedback

import com.ixroro.models.survey.FeedbackRatingType
import com.ixroro.utils.Logger
import io.reactivex.Completable
import javax.inject.Inject

class ModifyFeedbackSurveyUseCase @Inject constructor(private val feedbackRepository: FeedbackRepository) {
    fun submitFeedbackForSession(
        sessionId: String,
        ratingType: FeedbackRatingType,
        message: String
    ): Completable {
        return feedbackRepository.sendSurvey(
            sessionId = sessionId,
            ratingType = ratingType,
            message = message
        ).flatMapCompletable {
            if (it == "OK") Completable.complete()
            else {
                Logger.logError(Exception("Failed to submit feedback, result = $it"))
                Completable.error(Exception("Failed to submit feedback. Please try again"))
            }
        }
    }
}
