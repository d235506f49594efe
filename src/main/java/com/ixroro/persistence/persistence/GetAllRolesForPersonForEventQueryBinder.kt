package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllRolesForPersonForEventQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllRolesForPersonForEventQuery,
) : (SqlPreparedStatement) -> Unit {
  /**
   * The event id goes to placeholder 1, then the person id to 2.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.eventId)
    statement.bindString(2, query.personId)
  }
}
