/*
 * Stores and reads map features in the DbMapFeature table through a SqlDriver, keyed by event plus
 * either a map type or a session. Each select returns a lazy Query whose execute binds its
 * arguments and runs the SQL when results are requested. Cursor rows become values through a
 * caller-supplied mapper, or become DbMapFeature objects. The live Query objects of each select
 * are kept in a shared list. Every insert or delete runs its statement and then passes both lists
 * to notifyQueries, so listeners learn the results may have changed.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbMapFeature
import com.ixroro.persistence.MapFeatureQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class MapFeatureQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), MapFeatureQueries {
  /**
   * Holds the Query objects created for the event-and-type select; each such query is constructed
   * with this list, and the insert and delete methods pass it to notifyQueries.
   */
  internal val getFeaturesForEventForType: MutableList<Query<*>> = copyOnWriteList()

  private inner class GetFeaturesForEventForTypeQuery<out T : Any>(
    @JvmField val eventId: String,
    @JvmField val mapType: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getFeaturesForEventForType, mapper) {
    override fun execute(): SqlCursor {
      return driver.executeQuery(
          identifier = -1882445722,
          sql = "SELECT * FROM DbMapFeature WHERE eventId = ? AND mapType = ?",
          parameters = 2
      ) {
        bindString(1, eventId)
        bindString(2, mapType)
      }
    }

    override fun toString(): String = "mapFeature.sq:getFeaturesForEventForType"
  }

  internal val getFeaturesForSession: MutableList<Query<*>> = copyOnWriteList()

  private inner class GetFeaturesForSessionQuery<out T : Any>(
    @JvmField val eventId: String,
    @JvmField val sessionId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getFeaturesForSession, mapper) {
    override fun execute(): SqlCursor {
      return driver.executeQuery(
          identifier = -134545479,
          sql = "SELECT * FROM DbMapFeature WHERE eventId = ? AND sessionId = ?",
          parameters = 2
      ) {
        bindString(1, eventId)
        bindString(2, sessionId)
      }
    }

    override fun toString(): String = "mapFeature.sq:getFeaturesForSession"
  }

  /**
   * Reads columns by position, so the mapper relies on SELECT * returning sessionId, eventId,
   * mapType, name, title, latitude and longitude in that order; the !! on the first three makes a
   * null in those columns throw NullPointerException when that row is mapped.
   */
  override fun <T : Any> getFeaturesForEventForType(
    eventId: String,
    mapType: String,
    mapper: (
      sessionId: String,
      eventId: String,
      mapType: String,
      name: String?,
      title: String?,
      latitude: Double?,
      longitude: Double?
    ) -> T
  ): Query<T> = GetFeaturesForEventForTypeQuery(eventId, mapType) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getDouble(5),
      cursor.getDouble(6)
    )
  }

  /**
   * Default mapper that packs the seven values into a DbMapFeature unchanged.
   */
  override fun getFeaturesForEventForType(eventId: String, mapType: String): Query<DbMapFeature>
      = getFeaturesForEventForType(eventId, mapType) { sessionId, eventId, mapType, name, title,
      latitude, longitude ->
    DbMapFeature(
      sessionId,
      eventId,
      mapType,
      name,
      title,
      latitude,
      longitude
    )
  }

  /**
   * Uses the same positional column reading as the event-and-type select, but filters by eventId
   * and sessionId instead.
   */
  override fun <T : Any> getFeaturesForSession(
    eventId: String,
    sessionId: String,
    mapper: (
      sessionId: String,
      eventId: String,
      mapType: String,
      name: String?,
      title: String?,
      latitude: Double?,
      longitude: Double?
    ) -> T
  ): Query<T> = GetFeaturesForSessionQuery(eventId, sessionId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getDouble(5),
      cursor.getDouble(6)
    )
  }

  override fun getFeaturesForSession(eventId: String, sessionId: String): Query<DbMapFeature> =
      getFeaturesForSession(eventId, sessionId) { sessionId, eventId, mapType, name, title,
      latitude, longitude ->
    DbMapFeature(
      sessionId,
      eventId,
      mapType,
      name,
      title,
      latitude,
      longitude
    )
  }

  /**
   * Binds all seven fields by position in the order of the column list; name, title, latitude and
   * longitude may be bound as null.
   */
  override fun insert(DbMapFeature: DbMapFeature) {
    driver.execute(
        identifier = -22726720,
        sql = """
        |INSERT INTO DbMapFeature(
        |  sessionId,
        |  eventId,
        |  mapType,
        |  name,
        |  title,
        |  latitude,
        |  longitude
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(),
        parameters = 7
    ) {
      bindString(1, DbMapFeature.sessionId)
      bindString(2, DbMapFeature.eventId)
      bindString(3, DbMapFeature.mapType)
      bindString(4, DbMapFeature.name)
      bindString(5, DbMapFeature.title)
      bindDouble(6, DbMapFeature.latitude)
      bindDouble(7, DbMapFeature.longitude)
    }
    // Both select lists are notified because a new row can match queries of either kind.
    notifyQueries(-22726720) { database.mapFeatureQueries.getFeaturesForEventForType + database.mapFeatureQueries.getFeaturesForSession }
  }

  override fun deleteForEvent(eventId: String) {
    driver.execute(
        identifier = -980936669,
        sql = "DELETE FROM DbMapFeature WHERE eventId = ?",
        parameters = 1
    ) {
      bindString(1, eventId)
    }
    // Deleting by event alone can remove rows seen by either select, so both lists are notified.
    notifyQueries(-980936669) { database.mapFeatureQueries.getFeaturesForEventForType + database.mapFeatureQueries.getFeaturesForSession }
  }

  override fun deleteForEventForType(eventId: String, mapType: String) {
    driver.execute(
        identifier = -62740992,
        sql = "DELETE FROM DbMapFeature WHERE eventId = ? AND mapType = ?",
        parameters = 2
    ) {
      bindString(1, eventId)
      bindString(2, mapType)
    }
    // Both lists are notified here too, even though the filter includes mapType, since the removed
    // rows may belong to any session.
    notifyQueries(-62740992) { database.mapFeatureQueries.getFeaturesForEventForType + database.mapFeatureQueries.getFeaturesForSession }
  }

  override fun deleteForSession(eventId: String, sessionId: String) {
    driver.execute(
        identifier = 1279191519,
        sql = "DELETE FROM DbMapFeature WHERE eventId = ? AND sessionId = ?",
        parameters = 2
    ) {
      // Placeholder 1 takes eventId and placeholder 2 takes sessionId, matching the order in the
      // WHERE clause.
      bindString(1, eventId)
      bindString(2, sessionId)
    }
    notifyQueries(1279191519) { database.mapFeatureQueries.getFeaturesForEventForType + database.mapFeatureQueries.getFeaturesForSession }
  }
}
