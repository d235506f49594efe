package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteAllForPeopleForRoleForEventBinder(
  private val eventId: String,
  private val personIds: Collection<String>,
  private val role: String,
) : (SqlPreparedStatement) -> Unit {
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, eventId)
    // Person ids start at placeholder 2; the role comes after them.
    for ((index, personId) in personIds.withIndex()) {
      statement.bindString(index + 2, personId)
    }
    // With three person ids filling placeholders 2 to 4, the role binds at 5.
    statement.bindString(personIds.size + 2, role)
  }
}
