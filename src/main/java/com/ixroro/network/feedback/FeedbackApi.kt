/*
 * Retrofit calls that load a session's survey and send back its rating and comment.
 */
package com.ixroro.network.feedback

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FeedbackApi {

    @GET("api/survey/get")
    fun fetchSurvey(@Query("sessionId") sessionId: String): Single<NetworkSurveyResponse>

    /**
     * rating takes a FeedbackRatingType key, and comment is non-null, so it is always in the form
     * body.
     */
    @FormUrlEncoded
    @POST("api/survey/send")
    fun sendSurvey(
        @Field("sessionId") sessionId: String,
        @Field("rating") rating: String,
        @Field("comment") comment: String
    ): Single<NetworkSendSurveyResponse>
}
