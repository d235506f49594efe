package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllPersonIdsForRoleForEventQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllPersonIdsForRoleForEventQuery,
) : (SqlPreparedStatement) -> Unit {
  /**
   * The event id goes to placeholder 1 and the role to 2.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.eventId)
    statement.bindString(2, query.role)
  }
}
