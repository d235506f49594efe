/*
 * Appends the stored tokens as query parameters to each outgoing request before passing it on:
 * passwall first, then user_token. Blank tokens are left out, and user_token is also skipped for
 * paths containing "site/sync".
 */
package com.ixroro.network

import com.ixroro.persistence.PrefManager
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

class AuthTokenInterceptor @Inject constructor(private val prefManager: PrefManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val accountToken = prefManager.accountToken
        val passwallToken = prefManager.passwallToken

        // add tokens if they exist
        var urlBuilder = chain.request().url
        // Each addition rebuilds the URL from the previous one, so both parameters end up on the
        // same URL, in this order.
        if (passwallToken.isNotBlank()) {
            urlBuilder = urlBuilder.newBuilder().addQueryParameter("passwall", passwallToken).build()
        }
        if (accountToken.isNotBlank() && !urlBuilder.encodedPath.contains("site/sync")) { // avoid adding account token on sync calls
            urlBuilder = urlBuilder.newBuilder().addQueryParameter("user_token", accountToken).build()
        }

        return chain.proceed(chain.request().newBuilder().url(urlBuilder).build())
    }
}
