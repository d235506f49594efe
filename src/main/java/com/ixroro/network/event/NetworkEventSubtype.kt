/*
 * A session subtype as received; its name may be missing.
 */
package com.ixroro.network.event

data class NetworkEventSubtype(
    val name: String?
)
