/*
 * Value record tying a person to a role within one event session.
 */
package com.ixroro.repositories.person.role

data class PersonRole(
  val eventId: String,
  val sessionId: String,
  val personId: String,
  val role: String
)
