/*
 * The user's two e-mail opt-ins under hyphenated JSON keys, both defaulting to false.
 */
package com.ixroro.network.user

import com.squareup.moshi.Json

data class NetworkOptIn(
    @Json(name = "opt-email-notifications") val emailNotifications: Boolean = false,
    @Json(name = "opt-email-individual") val individualEmails: Boolean = false,
)
