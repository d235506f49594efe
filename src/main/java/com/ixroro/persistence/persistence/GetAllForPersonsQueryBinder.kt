package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class GetAllForPersonsQueryBinder(
  private val query: PersonRoleQueriesImpl.GetAllForPersonsQuery,
) : (SqlPreparedStatement) -> Unit {
  public override fun invoke(statement: SqlPreparedStatement) {
    // Placeholders are 1-based, so three person ids fill indexes 1, 2 and 3.
    for ((index, personId) in query.personIds.withIndex()) {
      statement.bindString(index + 1, personId)
    }
  }
}
