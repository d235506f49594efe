/*
 * Immutable event type record; only id is non-null, so sortOrder and color may be absent.
 */
package com.ixroro.persistence

/**
 * Event type definition.
 */
data class DbType(
    val id: String,
    val eventId: String?,
    val name: String?,
    val sortOrder: Int?,
    val color: String?
) {
    /**
     * Prints one field per line; a missing sortOrder shows as "null", not 0.
     */
    override fun toString(): String = """
        |DbType [
        |  id: $id
        |  eventId: $eventId
        |  name: $name
        |  sortOrder: $sortOrder
        |  color: $color
        |]
        """.trimMargin()
}
