/*
 * Redirects each request to the host currently given by UrlProvider while keeping its path, query,
 * headers and body. A request can opt out through the UseBaseUrl header.
 */
package com.ixroro.network

import com.ixroro.repositories.UrlProvider
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that replaces the scheme, host and port of requests with the current base url,
 * unless the request carries the UseBaseUrl header.
 */
@Singleton
class BaseUrlInterceptor @Inject constructor(private val urlProvider: UrlProvider) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Boolean.valueOf is true only for the text "true", in any case. The header is removed so
        // it never reaches the server, and the URL is left as it was.
        if (java.lang.Boolean.valueOf(chain.request().header("UseBaseUrl")) == true) {
            val request = chain.request().newBuilder().removeHeader("UseBaseUrl").build()
            return chain.proceed(request)
        }
        val newUrl = urlProvider.currentBaseUrl.toHttpUrlOrNull()

        // Only scheme, host and port come from the base URL, not its path. For example, a base
        // ending in "/v2/" still leaves a request for "/api/x" at "/api/x".
        val newRequest =
            newUrl?.let { base ->
                chain
                    .request()
                    .newBuilder()
                    // Specify new base url
                    .url(
                        chain.request().url.newBuilder()
                            .scheme(base.scheme)
                            .host(newUrl.toUri().host)
                            .port(base.port)
                            .build()
                    )
                    .build()
            }

        // If currentBaseUrl does not parse as an HTTP URL, the request goes out unchanged.
        return chain.proceed(newRequest ?: chain.request())
    }
}
