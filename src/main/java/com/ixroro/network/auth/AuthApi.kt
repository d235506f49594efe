/*
 * Retrofit form-encoded POST calls for account access: password and SSO sign-in, the passwall
 * check, sign-out, sign-up and the forgot-password email. Each returns an RxJava Single of its
 * parsed response.
 */
package com.ixroro.network.auth

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthApi {

    /** The path is fixed: a 400 here becomes InvalidAuthError. */
    @FormUrlEncoded
    @POST("api/auth/token/get")
    fun signIn(@Field("email") email: String, @Field("password") password: String): Single<SignInResponse>

    /**
     * deviceId may be null, and Retrofit leaves a null form field out of the body.
     */
    @FormUrlEncoded
    @POST("api/auth/token/sso")
    fun signInWithSso(
        @Field("type") type: String,
        @Field("token") token: String,
        @Field("deviceId") deviceId: String?,
        @Field("confId") confId: String
    ): Single<SignInResponse>

    @FormUrlEncoded
    @POST("api/auth/passwall")
    fun validatePasswall(@Field("passwall") passwall: String): Single<PasswallResponse>

    @FormUrlEncoded
    @POST("api/auth/token/delete")
    fun signOut(@Field("token") token: String): Single<SignOutResponse>

    @FormUrlEncoded
    @POST("api/auth/user/create")
    fun signUp(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("password") password: String
    ): Single<SignUpResponse>

    /**
     * Both fields default to null and so are left out when not given; a caller passes a username,
     * an email or both.
     */
    @FormUrlEncoded
    @POST("api/auth/password/forgot")
    fun sendForgotPasswordEmail(
        @Field("username") username: String? = null,
        @Field("email") email: String? = null
    ): Single<ForgotPasswordResponse>
}
