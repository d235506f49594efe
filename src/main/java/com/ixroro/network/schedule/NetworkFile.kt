/*
 * A file attached to a session, with its path and name.
 */
package com.ixroro.network.schedule

data class NetworkFile(
    val path: String,
    val name: String,
)
