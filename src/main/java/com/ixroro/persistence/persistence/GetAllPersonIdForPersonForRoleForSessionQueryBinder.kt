package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllPersonIdForPersonForRoleForSessionQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllPersonIdForPersonForRoleForSessionQuery,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Order follows the SQL: session id, person id, role, then the limit.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.sessionId)
    statement.bindString(2, query.personId)
    statement.bindString(3, query.role)
    statement.bindLong(4, query.limit)
  }
}
