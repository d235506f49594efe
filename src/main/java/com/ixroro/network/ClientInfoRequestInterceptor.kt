/*
 * Tags every request with the client name and version as query parameters and changes nothing else
 * in the request.
 */
package com.ixroro.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ClientInfoRequestInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var urlBuilder = chain.request().url
        // addQueryParameter appends rather than replaces, so a request that already has a "client"
        // parameter ends up carrying it twice.
        urlBuilder = urlBuilder.newBuilder()
                .addQueryParameter(CLIENT_KEY, CLIENT)
                .addQueryParameter(CLIENT_VERSION_KEY, CLIENT_VERSION)
                .build()

        return chain.proceed(chain.request().newBuilder().url(urlBuilder).build())
    }

    companion object {
        private const val CLIENT_KEY = "client"
        private const val CLIENT_VERSION_KEY = "client_version"
        private const val CLIENT = "attendee-android"
        private const val CLIENT_VERSION = "1.26.101"
    }
}
