package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllPersonIdsForRoleForSessionQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllPersonIdsForRoleForSessionQuery,
) : (SqlPreparedStatement) -> Unit {
  /**
   * The session id goes to placeholder 1 and the role to 2.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.sessionId)
    statement.bindString(2, query.role)
  }
}
