/*
 * Immutable event-type record; every property has a default, so it needs no constructor arguments.
 */
package com.ixroro.network.event

/**
 * Callers must still handle a null subtypes, even though it defaults to an empty list.
 */
data class NetworkEventType(
    val id: String = "",
    val confid: String = "",
    val name: String = "",
    val letter: String = "",
    val sortorder: Int = 0,
    val nums: Int = 0,
    val subtypes: List<NetworkEventSubtype>? = emptyList(),
    val color: String = "#FFFFFF"
)
