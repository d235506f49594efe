/*
 * Fetches and submits per-session surveys through FeedbackApi. On fetch, a missing response result
 * becomes an empty NetworkSurvey. That survey is converted to a Survey, with defaults filled in
 * for absent items. On send, the rating key and comment are posted, and the Single emits the
 * returned status string.
 */
package com.ixroro.repositories.feedback

import com.ixroro.models.survey.Feedback
import com.ixroro.models.survey.FeedbackRatingType
import com.ixroro.models.survey.Header
import com.ixroro.models.survey.Rating
import com.ixroro.models.survey.RenderState
import com.ixroro.models.survey.Survey
import com.ixroro.network.feedback.FeedbackApi
import com.ixroro.network.feedback.NetworkSurvey
import com.ixroro.network.feedback.NetworkSurveyItem
import com.ixroro.network.feedback.NetworkSurveyResponse
import io.reactivex.Single
import javax.inject.Inject

class FeedbackRepository @Inject constructor(private val feedbackApi: FeedbackApi) {

    fun fetchSurvey(sessionId: String): Single<Survey> {
        return feedbackApi.fetchSurvey(sessionId).map { it: NetworkSurveyResponse ->
            (it.result ?: NetworkSurvey()).toSurvey()
        }
    }

    fun sendSurvey(sessionId: String, ratingType: FeedbackRatingType, message: String): Single<String> {
        return feedbackApi.sendSurvey(
            sessionId = sessionId,
            rating = ratingType.key,
            comment = message
        ).map {
            // A missing status becomes "", which ModifyFeedbackSurveyUseCase treats as a failure
            // because it is not "OK".
            it.result?.status ?: ""
        }
    }

    private fun NetworkSurvey.toSurvey(): Survey {
        val rs = RenderState.fromString(this.renderstate)

        // The header item is matched by key while rating and feedback are matched by name; a
        // missing intro falls back to fixed prompt text.
        val headerI: NetworkSurveyItem? = this.survey?.find { it.key == "intro" }
        val header = Header(headerI?.value ?: "What did you think?")

        val ratingI = this.survey?.find { it.name == "rating" }
        val feedbackI = this.survey?.find { it.name == "feedback" }

        // With no rating item, the type comes from fromString(null) and the rating is still marked
        // required.
        val rating = Rating(
            type = FeedbackRatingType.fromString(ratingI?.value),
            isRequired = ratingI?.required ?: true
        )

        // Feedback stays null when the survey has no item named "feedback".
        val feedback = feedbackI?.let {
            Feedback(
                message = it.value ?: "",
                placeholder = it.placeholder ?: "",
                isRequired = it.required
            )
        }

        return Survey(
            renderState = rs,
            header = header,
            rating = rating,
            feedback = feedback
        )
    }
}
