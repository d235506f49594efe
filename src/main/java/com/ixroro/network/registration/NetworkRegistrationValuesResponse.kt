/*
 * Envelope of the registration values call; result has an empty-list default.
 */
package com.ixroro.network.registration

data class NetworkRegistrationValuesResponse(
    val token_expiry: Long? = null,
    val result: List<NetworkRegistrationValue> = emptyList(),
)
