package com.ixroro.models

/**
 * A session type of an event, with its subtypes.
 */
data class Type(
    val id: String,
    val eventId: String,
    val name: String,
    val sortOrder: Int,
    val subtypes: List<Subtype>,
    val color: String,
)
