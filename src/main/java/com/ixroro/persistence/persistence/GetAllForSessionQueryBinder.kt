package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllForSessionQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllForSessionQuery,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Binds the session id to the first placeholder, index 1.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.sessionId)
  }
}
