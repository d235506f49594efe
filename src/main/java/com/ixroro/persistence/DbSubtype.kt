/*
 * Immutable subtype record; all three fields are nullable.
 */
package com.ixroro.persistence

/**
 * Subtype definition.
 */
data class DbSubtype(
    val eventId: String?,
    val typeId: String?,
    val name: String?
) {
    /**
     * trimMargin strips each line's indent and '|' prefix; nulls print as "null".
     */
    override fun toString(): String = """
        |DbSubtype [
        |  eventId: $eventId
        |  typeId: $typeId
        |  name: $name
        |]
        """.trimMargin()
}
