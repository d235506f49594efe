/*
 * Narrows a Throwable into a NetworkErrorType that wraps the same NetworkError, chosen by its HTTP
 * status code.
 */
package com.ixroro.network.error

import java.net.HttpURLConnection

sealed class NetworkErrorType(val error: AppNetworkError.NetworkError) : Throwable(error) {

    class EventDeletedError(error: AppNetworkError.NetworkError) : NetworkErrorType(error)

    class RegistrationRequiredError(error: AppNetworkError.NetworkError) : NetworkErrorType(error)

    companion object {
        /**
         * Returns null for any Throwable that is not a NetworkError, and for any code other than
         * 404 or 403. For example, code 404 gives EventDeletedError and 403 gives
         * RegistrationRequiredError.
         */
        fun getNetworkErrorType(error: Throwable): NetworkErrorType? {
            var returnValue: NetworkErrorType? = null
            if(error is AppNetworkError.NetworkError) {
                when(error.errorCode) {
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        returnValue = EventDeletedError(error)
                    }
                    HttpURLConnection.HTTP_FORBIDDEN -> {
                        returnValue = RegistrationRequiredError(error)
                    }
                }
            }
            return returnValue
        }
    }
}
