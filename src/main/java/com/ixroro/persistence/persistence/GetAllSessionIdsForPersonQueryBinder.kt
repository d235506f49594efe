package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllSessionIdsForPersonQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllSessionIdsForPersonQuery,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Binds the person id to the first placeholder, index 1.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.personId)
  }
}
