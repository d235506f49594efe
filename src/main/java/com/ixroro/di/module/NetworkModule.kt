/*
 * Builds the HTTP stack that every API interface shares: a Moshi with Kotlin reflection support,
 * one OkHttpClient and one Retrofit. The client and Retrofit are @Singleton, so every API runs
 * through the same interceptor chain and connection pool.
 */
package com.ixroro.di.module

import com.facebook.flipper.plugins.network.FlipperOkhttpInterceptor
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import com.ixroro.network.AuthTokenInterceptor
import com.ixroro.network.BaseUrlInterceptor
import com.ixroro.network.ClientInfoRequestInterceptor
import com.ixroro.network.ErrorInterceptor
import com.ixroro.network.NullOnEmptyConverterFactory
import com.ixroro.network.Rx2ErrorHandlingCallAdapterFactory
import com.ixroro.network.assets.AssetsApi
import com.ixroro.network.auth.AuthApi
import com.ixroro.network.event.EventsApi
import com.ixroro.network.feedback.FeedbackApi
import com.ixroro.network.notification.NotificationsApi
import com.ixroro.network.registration.RegistrationApi
import com.ixroro.network.schedule.SessionsApi
import com.ixroro.network.user.UserApi
import com.ixroro.repositories.UrlProvider
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * One client and one Retrofit for every API; BaseUrlInterceptor puts the current event's host on
 * each request, so the Retrofit base URL is only the stored one (or the default) at start.
 */
@Module
class NetworkModule {

    /**
     * KotlinJsonAdapterFactory reads Kotlin constructors by reflection. A JSON field that is
     * missing takes the parameter's default value, and a missing non-null field that has no
     * default fails the parse.
     */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Application interceptors run in the order they are added. The host is rewritten first, so
     * the client info, auth token and error steps all see the final URL. On the way back,
     * ErrorInterceptor, added last, sees the response first. The Flipper interceptor is a network
     * interceptor, so it sees each request as actually sent, redirects included.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        baseUrlInterceptor: BaseUrlInterceptor,
        authTokenInterceptor: AuthTokenInterceptor,
        networkFlipperPlugin: NetworkFlipperPlugin
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(baseUrlInterceptor)
        .addInterceptor(ClientInfoRequestInterceptor())
        .addInterceptor(authTokenInterceptor)
        .addInterceptor(ErrorInterceptor())
        .addNetworkInterceptor(FlipperOkhttpInterceptor(networkFlipperPlugin))
        .build()

    /**
     * The base URL is read once, when this singleton is built. Retrofit rejects one whose path
     * does not end in a slash. Converter factories are asked in order, so
     * NullOnEmptyConverterFactory sees each body before Moshi does.
     */
    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient, moshi: Moshi, urlProvider: UrlProvider): Retrofit = Retrofit.Builder()
        .baseUrl(urlProvider.getBaseUrlForCurrentEvent())
        .client(client)
        .addConverterFactory(NullOnEmptyConverterFactory())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .addCallAdapterFactory(Rx2ErrorHandlingCallAdapterFactory.create())
        .build()

    /**
     * The API providers are unscoped, so each injection gets a new proxy from create, all backed
     * by the one Retrofit.
     */
    @Provides
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    fun provideEventsApi(retrofit: Retrofit): EventsApi = retrofit.create(EventsApi::class.java)

    @Provides
    fun provideSessionsApi(retrofit: Retrofit): SessionsApi = retrofit.create(SessionsApi::class.java)

    @Provides
    fun provideUserApi(retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)

    @Provides
    fun provideAssetsApi(retrofit: Retrofit): AssetsApi = retrofit.create(AssetsApi::class.java)

    @Provides
    fun provideFeedbackApi(retrofit: Retrofit): FeedbackApi = retrofit.create(FeedbackApi::class.java)

    @Provides
    fun provideNotificationsApi(retrofit: Retrofit): NotificationsApi = retrofit.create(NotificationsApi::class.java)

    @Provides
    fun provideRegistrationApi(retrofit: Retrofit): RegistrationApi = retrofit.create(RegistrationApi::class.java)
}
