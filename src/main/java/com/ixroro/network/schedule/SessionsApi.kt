/*
 * Retrofit calls for all sessions, the user's own schedule, and adding or removing one session by
 * id.
 */
package com.ixroro.network.schedule

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface SessionsApi {

    /** A sync call, so it carries no user_token. */
    @GET("api/site/sync/sessions")
    fun fetchSessions(): Single<NetworkSessionResponse>

    @GET("api/schedule/mine")
    fun fetchMySessions(): Single<NetworkUserSessionsResponse>

    /**
     * Add and remove share one response type, whose status gives the user's new state for that
     * session.
     */
    @FormUrlEncoded
    @POST("api/schedule/add")
    fun addSession(@Field("sessionId") sessionId: String): Single<NetworkAddRemoveSessionResponse>

    @FormUrlEncoded
    @POST("api/schedule/remove")
    fun deleteSession(@Field("sessionId") sessionId: String): Single<NetworkAddRemoveSessionResponse>
}
