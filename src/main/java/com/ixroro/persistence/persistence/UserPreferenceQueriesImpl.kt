/*
 * Stores the current event id and user id as user-preference rows and serves them as observable
 * queries. The three reads have no WHERE clause, so each yields one result per stored row, and
 * count shows how many rows exist. Insert, partial update and delete-all each notify all three
 * lists afterwards.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbUserPreference
import com.ixroro.persistence.GetCurrentEventId
import com.ixroro.persistence.GetCurrentUserId
import com.ixroro.persistence.UserPreferenceQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * database is used only to reach the lists, through database.userPreferenceQueries, when a write
 * notifies.
 */
internal class UserPreferenceQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), UserPreferenceQueries {
  internal val getCurrentEventId: MutableList<Query<*>> = copyOnWriteList()

  internal val getCurrentUserId: MutableList<Query<*>> = copyOnWriteList()

  internal val count: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The column may be NULL, and the wrapper receives it as is.
   */
  public override fun getCurrentEventId(): Query<GetCurrentEventId> = Query(1527186014,
      getCurrentEventId, driver, "userPreference.sq", "getCurrentEventId",
      "SELECT currentEventId FROM DbUserPreference") { cursor ->
    GetCurrentEventId(
      cursor.getString(0)
    )
  }

  public override fun getCurrentUserId(): Query<GetCurrentUserId> = Query(781657117,
      getCurrentUserId, driver, "userPreference.sq", "getCurrentUserId",
      "SELECT currentUserId FROM DbUserPreference") { cursor ->
    GetCurrentUserId(
      cursor.getString(0)
    )
  }

  /**
   * count(*) always returns exactly one non-null row, which is 0 for an empty table, so !! holds.
   */
  public override fun count(): Query<Long> = Query(1828334299, count, driver, "userPreference.sq",
      "count", "SELECT count(*) FROM DbUserPreference") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * On a uniqueness conflict the whole row is replaced, so nulls overwrite the stored ids, unlike
   * update.
   */
  public override fun insertOrReplace(DbUserPreference: DbUserPreference) {
    driver.execute(667668324, """
        |INSERT OR REPLACE INTO DbUserPreference(
        |  id,
        |  currentEventId,
        |  currentUserId
        |)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(1, DbUserPreference.id)
          bindString(2, DbUserPreference.currentEventId)
          bindString(3, DbUserPreference.currentUserId)
        }
    notifyQueries(667668324, { database.userPreferenceQueries.getCurrentEventId +
        database.userPreferenceQueries.getCurrentUserId + database.userPreferenceQueries.count })
  }

  /**
   * coalesce keeps the stored value wherever the argument is null. id comes first in the parameters
   * but binds last, after the two SET placeholders.
   */
  public override fun update(
    id: String,
    currentEventId: String?,
    currentUserId: String?
  ) {
    driver.execute(1359517821, """
        |UPDATE DbUserPreference
        |SET currentEventId = coalesce(?, currentEventId),
        |    currentUserId = coalesce(?, currentUserId)
        |WHERE id = ?
        """.trimMargin(), 3) {
          bindString(1, currentEventId)
          bindString(2, currentUserId)
          bindString(3, id)
        }
    notifyQueries(1359517821, { database.userPreferenceQueries.getCurrentEventId +
        database.userPreferenceQueries.getCurrentUserId + database.userPreferenceQueries.count })
  }

  /**
   * Removes every row with no condition. Afterwards count reads 0 and the id reads return nothing.
   */
  public override fun delete() {
    // There are no placeholders, so the bind count is 0 and no binder is passed.
    driver.execute(862905695, """DELETE FROM DbUserPreference""", 0)
    notifyQueries(862905695, { database.userPreferenceQueries.getCurrentEventId +
        database.userPreferenceQueries.getCurrentUserId + database.userPreferenceQueries.count })
  }
}
