/*
 * Describes one field's settings for an event; only id and eventId are required, all other
 * settings may be null.
 */
package com.ixroro.persistence

data class DbRegistrationFields(
    val id: String,
    val eventId: String,
    val name: String?,
    val type: String?,
    val length: Long?,
    val required: Boolean?,
    val enabled: Boolean?
) {
    /**
     * trimMargin drops everything up to each leading bar, so the labels align, and null settings
     * print as null.
     */
    override fun toString(): String = """
  |DbRegistrationFields [
  |  id: $id
  |  eventId: $eventId
  |  name: $name
  |  type: $type
  |  length: $length
  |  required: $required
  |  enabled: $enabled
  |]
  """.trimMargin()
}
