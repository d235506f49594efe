package com.ixroro.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Checks for 401 errors and replaces those responses with an empty one
 */
class ErrorInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        return if (shouldLogout(response)) {
            // The replacement keeps the request, protocol, code and message, with an empty body.
            response.close()
            Response.Builder()
                    .request(response.request)
                    .protocol(response.protocol)
                    .code(response.code)
                    .message(response.message)
                    .body(ByteArray(0).toResponseBody(null))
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
            response.code == 401
        }
    }
}
