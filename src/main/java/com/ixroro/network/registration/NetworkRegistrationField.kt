package com.ixroro.network.registration

/**
 * The name identifies the field, and the values are keyed by it.
 */
data class NetworkRegistrationField(
    val name: String,
    val title: String,
    val type: String,
    val length: Int,
    val required: Boolean,
    val frozen: Boolean,
)
