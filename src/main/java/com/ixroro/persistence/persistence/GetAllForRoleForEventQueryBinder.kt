package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllForRoleForEventQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllForRoleForEventQuery,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Order follows the SQL: event id, role, then the row limit.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.eventId)
    statement.bindString(2, query.role)
    statement.bindLong(3, query.limit)
  }
}
