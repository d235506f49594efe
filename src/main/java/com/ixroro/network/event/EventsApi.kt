/*
 * Retrofit GET calls for the app's event list, event search, discovery events and one event's
 * config, each as an RxJava Single.
 */
package com.ixroro.network.event

import com.ixroro.network.config.NetworkEventConfigResponse
import com.ixroro.network.event.discovery.NetworkEventDiscoveryResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface EventsApi {

    @GET("api/app/events")
    fun fetchEventList(@Query("appId") appId: String): Single<EventListResponse>

    @GET("api/events/search")
    fun getEventSearch(@Query("query") query: String): Single<EventSearchResponse>

    @GET("api/events/discovery")
    fun getDiscoveryEvents(): Single<NetworkEventDiscoveryResponse>

    /**
     * The query key is lastUpdateTime, spelled without the d of the custom page call's
     * lastUpdatedTime.
     */
    @GET("api/site/config")
    fun fetchEventConfig(@Query("lastUpdateTime") lastUpdateTime: Long): Single<NetworkEventConfigResponse>
}
