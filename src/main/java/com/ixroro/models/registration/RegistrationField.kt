package com.ixroro.models.registration

/**
 * A field of an event's registration form; value is the user's stored answer.
 */
data class RegistrationField(
    val id: String,
    val eventId: String,
    val name: String,
    val type: RegistrationFieldType,
    val value: String,
    val maxLength: Int,
    val required: Boolean,
    val enabled: Boolean,
)
