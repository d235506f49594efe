/*
 * Retrofit calls that list the users holding a role, load the signed-in user and update that
 * user's profile; each returns an RxJava Single of the parsed response.
 */
package com.ixroro.network.user

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserApi {

    /** A sync call, so it carries no user_token. */
    @GET("api/site/sync/users")
    fun fetchUsersForRole(@Query("role") role: String, @Query("fields") fields: String): Single<RoleResponse>

    /** The user of the stored account token. */
    @GET("api/user/me")
    fun fetchUser(): Single<NetworkUserResponse>

    /**
     * Every field defaults to null and Retrofit omits null fields, so only the arguments given are
     * sent; updateUser(company = "X") posts company alone. The reply carries the whole user, as
     * fetchUser does.
     */
    @FormUrlEncoded
    @POST("api/user/update")
    fun updateUser(
        @Field("email") email: String? = null,
        @Field("username") username: String? = null,
        @Field("name") name: String? = null,
        @Field("about") about: String? = null,
        @Field("company") company: String? = null,
        @Field("position") position: String? = null,
        @Field("location") location: String? = null,
        @Field("website") website: String? = null,
        @Field("videoStreamUrl") videoStreamUrl: String? = null,
        @Field("avatar") avatar: String? = null,
        @Field("facebook") facebook: String? = null,
        @Field("twitter") twitter: String? = null,
        @Field("linkedin") linkedin: String? = null,
        @Field("instagram") instagram: String? = null,
        @Field("snapchat") snapchat: String? = null,
        @Field("privacy") privacy: String? = null,
        @Field("optIns") optIns: String? = null
    ): Single<NetworkUserResponse>
}
