/*
 * Envelope of the users-by-role call, with an empty-list default.
 */
package com.ixroro.network.user

data class RoleResponse(
    val token_expiry: Long? = null,
    val result: List<NetworkPerson> = emptyList()
)
