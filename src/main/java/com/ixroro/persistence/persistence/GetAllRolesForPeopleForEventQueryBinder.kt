package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllRolesForPeopleForEventQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllRolesForPeopleForEventQuery,
) : (SqlPreparedStatement) -> Unit {
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.eventId)
    // Person ids follow the event id, starting at placeholder 2.
    for ((index, personId) in query.personIds.withIndex()) {
      // Two person ids fill placeholders 2 and 3, after the event id at 1.
      statement.bindString(index + 2, personId)
    }
  }
}
