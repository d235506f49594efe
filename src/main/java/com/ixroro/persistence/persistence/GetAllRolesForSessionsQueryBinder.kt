package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllRolesForSessionsQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllRolesForSessionsQuery,
) : (SqlPreparedStatement) -> Unit {
  public override fun invoke(statement: SqlPreparedStatement) {
    // Placeholders are 1-based, so session ids fill indexes 1 through sessionIds.size, in order.
    for ((index, sessionId) in query.sessionIds.withIndex()) {
      statement.bindString(index + 1, sessionId)
    }
  }
}
