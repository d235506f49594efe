/*
 * Retrofit GET for the notification list, emitted once by an RxJava Single.
 */
package com.ixroro.network.notification

import io.reactivex.Single
import retrofit2.http.GET

interface NotificationsApi {

    @GET("api/notifications")
    fun fetchNotifications(): Single<NetworkNotificationsResponse>
}
