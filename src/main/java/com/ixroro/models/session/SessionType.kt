/*
 * Pairs a session value with whether it counts as a type or a subtype.
 */
package com.ixroro.models.session

data class SessionType(
   val type: SessionTypeType,
   val value: String,
)
