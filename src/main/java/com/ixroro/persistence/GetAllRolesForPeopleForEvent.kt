/*
 * Pairs a non-null personId and role, printed one per line by toString.
 */
package com.ixroro.persistence

data class GetAllRolesForPeopleForEvent(
    val personId: String,
    val role: String
) {
  override fun toString(): String = """
  |GetAllRolesForPeopleForEvent [
  |  personId: $personId
  |  role: $role
  |]
  """.trimMargin()
}
