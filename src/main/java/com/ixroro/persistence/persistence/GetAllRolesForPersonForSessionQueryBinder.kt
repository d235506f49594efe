package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllRolesForPersonForSessionQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllRolesForPersonForSessionQuery,
) : (SqlPreparedStatement) -> Unit {
  /**
   * The person id binds to placeholder 1 and the session id to 2, matching the SQL.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.personId)
    statement.bindString(2, query.sessionId)
  }
}
