package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllPersonIdsForEventQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllPersonIdsForEventQuery,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Binds the event id to the first placeholder, index 1.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.eventId)
  }
}
