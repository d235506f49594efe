package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllRolesForPeopleForSessionQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllRolesForPeopleForSessionQuery,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Binds the session id to the first placeholder, index 1.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.sessionId)
  }
}
