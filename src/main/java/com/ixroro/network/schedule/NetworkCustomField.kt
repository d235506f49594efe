/*
 * A session's custom field as received; both parts may be null.
 */
package com.ixroro.network.schedule

data class NetworkCustomField(
    val field: String?,
    val value: String?,
)
