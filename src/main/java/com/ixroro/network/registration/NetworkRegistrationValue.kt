package com.ixroro.network.registration

/**
 * name is the registration field's name; data is the value given for it.
 */
data class NetworkRegistrationValue(
    val id: String?,
    val name: String,
    val data: String,
)
