/*
 * Retrofit calls for the site's custom page and map; each returns an RxJava Single that emits one
 * parsed response or an error.
 */
package com.ixroro.network.assets

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface AssetsApi {

    @GET("api/site/page")
    fun fetchCustomPage(@Query("lastUpdatedTime") lastUpdatedTime: Long): Single<NetworkCustomPageResponse>

    /** The map has no result envelope. */
    @GET("api/site/map")
    fun fetchMap(@Query("mapType") mapType: String): Single<GeoMapResponse>
}
