/*
 * The config's registration form: whether it may be skipped, its intro and its fields.
 */
package com.ixroro.network.config

import com.ixroro.network.registration.NetworkRegistrationField

data class NetworkRegistrationForm(
    val is_skippable: Boolean?,
    val intro: String?,
    val fields: List<NetworkRegistrationField>,
)
