package com.ixroro.persistence.persistence

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteAllForPeopleForEventBinder(
  private val personIds: Collection<String>,
  private val eventId: String,
) : (SqlPreparedStatement) -> Unit {
  public override fun invoke(statement: SqlPreparedStatement) {
    // Person ids take placeholders 1 to n, so three ids put the event id at 4 and none put it at
    // 1.
    for ((index, personId) in personIds.withIndex()) {
      statement.bindString(index + 1, personId)
    }
    // The event id takes the placeholder right after the person ids.
    statement.bindString(personIds.size + 1, eventId)
  }
}
