package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteAllForEventBinder(
  private val eventId: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Binds the event id to the first placeholder, index 1.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, eventId)
  }
}
