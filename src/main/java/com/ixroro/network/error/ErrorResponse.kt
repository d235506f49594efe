package com.ixroro.network.error

/**
 * The error body of a failed request; only its message is read.
 */
data class ErrorResponse(
    val message: String? = null
)
