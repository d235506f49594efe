/*
 * Exposes the repository's survey fetch for a session, passing the Single through the logError
 * extension before it reaches callers.
 */
package com.ixroro.repositories.feedback

import com.ixroro.models.survey.Survey
import com.ixroro.utils.extensions.logError
import io.reactivex.Single
import javax.inject.Inject

class GetFeedbackSurveyUseCase @Inject constructor(private val feedbackRepository: FeedbackRepository) {
    fun fetchSurveyForSession(sessionId: String): Single<Survey> {
        return feedbackRepository.fetchSurvey(sessionId).logError()
    }
}
