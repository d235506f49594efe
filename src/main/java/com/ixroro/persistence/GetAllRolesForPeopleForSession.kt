/*
 * Holds non-null personId and role; toString prints them one per line.
 */
package com.ixroro.persistence

data class GetAllRolesForPeopleForSession(
    val personId: String,
    val role: String
) {
  override fun toString(): String = """
  |GetAllRolesForPeopleForSession [
  |  personId: $personId
  |  role: $role
  |]
  """.trimMargin()
}
