package com.ixroro.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Checks for 401 errors and replaces those responses with an empty one
 */
class ErrorInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        return if (shouldLogout(response)) {
            Response.Builder()
                    .build()
        } else response
    }

    /**
     * Only a failed response with code 401 triggers replacement. Every other response, successful
     * or not, passes through untouched.
     */
    private fun shouldLogout(response: Response): Boolean {
        return if (response.isSuccessful) {
            false
        } else {
            val code = response.code
            code == 401
        }
    }
}
