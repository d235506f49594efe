/*
 * Retrofit calls that read the stored registration answers and save new ones; the save reply is
 * typed Any, so none of its fields are typed.
 */
package com.ixroro.network.registration

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface RegistrationApi {

    @GET("api/registration/values")
    fun getRegistrationValues(): Single<NetworkRegistrationValuesResponse>

    /** The body is a JSON object string, sent through Moshi as a JSON string. */
    @POST("api/registration/save")
    fun saveRegistrationValues(@Body body: String): Single<Any>
}
