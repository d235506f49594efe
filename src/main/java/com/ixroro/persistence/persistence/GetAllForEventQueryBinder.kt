package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Binds the event id to the first placeholder, index 1.
 */
internal class GetAllForEventQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllForEventQuery,
) : (SqlPreparedStatement) -> Unit {
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.eventId)
  }
}
