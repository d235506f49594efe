/*
 * Sealed hierarchy of Throwables for network failures. Each one carries an errorCode, which
 * defaults to -1, and a requestPath, and passes its message and cause on to Throwable.
 */
package com.ixroro.network.error

sealed class AppNetworkError(
    val errorCode: Int = -1,
    val requestPath: String,
    errorMessage: String?,
    error: Throwable?
) : Throwable(errorMessage, error) {

    class NetworkError(
        errorCode: Int,
        requestPath: String,
        errorMessage: String?,
        error: Throwable?
    ) : AppNetworkError(errorCode, requestPath, errorMessage, error) {
        /**
         * Builds a new error with the same code and path and the new message, and keeps this
         * instance as its cause.
         */
        fun copyWithMessage(errorMessage: String?): NetworkError =
            NetworkError(errorCode, requestPath, errorMessage, this)
    }

    /**
     * The path is always REQUEST_PATH, so callers supply only the code, message and cause.
     */
    class InvalidAuthError(errorCode: Int, errorMessage: String?, error: Throwable?) :
        AppNetworkError(errorCode, REQUEST_PATH, errorMessage, error) {
        companion object {
            const val REQUEST_PATH = "api/auth/token/get"
        }
    }

    /**
     * The errorCode stays at -1 and the message is fixed.
     */
    class NoConnectionNetworkError(requestPath: String, error: Throwable?) :
        AppNetworkError(
            requestPath = requestPath,
            errorMessage = "No internet connection detected. Please try again.",
            error = error
        )

    /**
     * The message is copied from the wrapped throwable, so it can be null.
     */
    class UnknownError(requestPath: String, error: Throwable) :
        AppNetworkError(
            requestPath = requestPath,
            errorMessage = error.message,
            error = error
        )
}
