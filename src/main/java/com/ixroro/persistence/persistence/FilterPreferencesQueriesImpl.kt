/*
 * Stores one filter-preferences row per event through a SqlDriver and serves it as observable
 * queries. getForEvent builds a GetForEventQuery that hands each cursor row's columns to a mapper,
 * which by default builds a DbFilterPreferences. The getForEvent list is shared with those
 * queries. insertOrReplace and deleteForEvent run their SQL and then pass that list to
 * notifyQueries, so the queries held there re-run after each write.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbFilterPreferences
import com.ixroro.persistence.FilterPreferencesQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class FilterPreferencesQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), FilterPreferencesQueries {
  internal val getForEvent: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Only column 0 is asserted non-null with !!, and the other four columns may be null. The
   * indexes rely on SELECT * returning eventId, date, venue, types and custom in that order.
   */
  public override fun <T : Any> getForEvent(eventId: String, mapper: (
    eventId: String,
    date: String?,
    venue: String?,
    types: String?,
    custom: String?
  ) -> T): Query<T> = GetForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)
    )
  }

  public override fun getForEvent(eventId: String): Query<DbFilterPreferences> = getForEvent(eventId) { eventId_, date, venue, types, custom ->
    DbFilterPreferences(
      eventId_,
      date,
      venue,
      types,
      custom
    )
  }

  public override fun insertOrReplace(DbFilterPreferences: DbFilterPreferences) {
    // trimMargin strips the leading bars, and the five placeholders are bound 1 to 5 in the order
    // the columns are listed.
    driver.execute(-1741136599, """INSERT OR REPLACE INTO DbFilterPreferences(
  |  eventId,
  |  date,
  |  venue,
  |  types,
  |  custom
  |)
  |VALUES (?, ?, ?, ?, ?)""".trimMargin(), 5) {
      bindString(1, DbFilterPreferences.eventId)
      bindString(2, DbFilterPreferences.date)
      bindString(3, DbFilterPreferences.venue)
      bindString(4, DbFilterPreferences.types)
      bindString(5, DbFilterPreferences.custom)
    }
    // The list is read from database's own filterPreferencesQueries, so the queries registered
    // there are the ones told to re-run.
    notifyQueries(-1741136599) { database.filterPreferencesQueries.getForEvent }
  }

  public override fun deleteForEvent(eventId: String) {
    driver.execute(581512043, """DELETE FROM DbFilterPreferences WHERE eventId = ?""", 1) {
      bindString(1, eventId)
    }
    notifyQueries(581512043) { database.filterPreferencesQueries.getForEvent }
  }

  private inner class GetForEventQuery<out T : Any>(
    public val eventId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getForEvent, mapper) {
    /**
     * Runs each time the query is executed and binds the eventId stored when the query was
     * created.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(2096189912, """SELECT * FROM DbFilterPreferences WHERE eventId = ?""", 1) {
      bindString(1, eventId)
    }

    public override fun toString(): String = "filterPreferences.sq:getForEvent"
  }
}
