/*
 * Reads and writes rows of the DbSubtype table through a SqlDriver. Each lookup returns an
 * observable Query built from a private inner class that registers in one of three listener lists.
 * Its SQL switches between IS and = so that a null argument matches NULL columns. The upsert and
 * the delete run their statement, then pass all three lists to notifyQueries so that live lookups
 * re-run. The overloads without a mapper turn cursor columns 0 to 2 into DbSubtype.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbSubtype
import com.ixroro.persistence.SubtypeQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class SubtypeQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SubtypeQueries {
  /**
   * Listener lists: each Query subclass hands its own list to the Query constructor, and both
   * write methods pass the lists to notifyQueries.
   */
  internal val getForTypeForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllForEvent: MutableList<Query<*>> = copyOnWriteList()

  internal val getAllForType: MutableList<Query<*>> = copyOnWriteList()

  override fun <T : Any> getForTypeForEvent(
    eventId: String?,
    typeId: String?,
    mapper: (
      eventId: String?,
      typeId: String?,
      name: String?
    ) -> T
  ): Query<T> {
    // Indexes 0, 1 and 2 follow the column order of SELECT * and are read as eventId, typeId and
    // name.
    return GetForTypeForEventQuery<T>(eventId, typeId) { cursor ->
      mapper(
        cursor.getString(0),
        cursor.getString(1),
        cursor.getString(2)
      )
    }
  }

  override fun getForTypeForEvent(eventId: String?, typeId: String?): Query<DbSubtype> =
      getForTypeForEvent(eventId, typeId) { eventId_, typeId_, name ->
    DbSubtype(
      eventId_,
      typeId_,
      name
    )
  }

  override fun <T : Any> getAllForEvent(eventId: String?, mapper: (
    eventId: String?,
    typeId: String?,
    name: String?
  ) -> T): Query<T> {
    return GetAllForEventQuery(eventId) { cursor ->
      mapper(
        cursor.getString(0),
        cursor.getString(1),
        cursor.getString(2)
      )
    }
  }

  override fun getAllForEvent(eventId: String?): Query<DbSubtype> = getAllForEvent(eventId) { eventId_, typeId, name ->
    DbSubtype(
      eventId_,
      typeId,
      name
    )
  }

  override fun <T : Any> getAllForType(typeId: String?, mapper: (
    eventId: String?,
    typeId: String?,
    name: String?
  ) -> T): Query<T> {
    return GetAllForTypeQuery(typeId) { cursor ->
      mapper(
        cursor.getString(0),
        cursor.getString(1),
        cursor.getString(2)
      )
    }
  }

  override fun getAllForType(typeId: String?): Query<DbSubtype> = getAllForType(typeId) { eventId, typeId_, name ->
    DbSubtype(
      eventId,
      typeId_,
      name
    )
  }

  /**
   * When the new row conflicts with a uniqueness constraint, SQLite's INSERT OR REPLACE deletes
   * the old row before inserting.
   */
  override fun insertOrReplace(DbSubtype: DbSubtype) {
    driver.execute(-1973383025, """
        |INSERT OR REPLACE INTO DbSubtype(
        |  eventId,
        |  typeId,
        |  name
        |)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(1, DbSubtype.eventId)
          bindString(2, DbSubtype.typeId)
          bindString(3, DbSubtype.name)
        }
    // Any of the three lookups could now return different rows, so every registered query is told
    // to refresh.
    notifyQueries(-1973383025, {database.subtypeQueries.getForTypeForEvent +
            database.subtypeQueries.getAllForEvent +
            database.subtypeQueries.getAllForType})
  }

  override fun deleteAllForEvent(eventId: String?) {
    // The identifier is null because the SQL text changes with eventId. For null the text reads
    // eventId IS ?, which matches NULL columns, whereas eventId = NULL matches nothing.
    driver.execute(null, """DELETE FROM DbSubtype WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", 1)
    {
      bindString(1, eventId)
    }
    // This uses the same refresh set as insertOrReplace, because removed rows can vanish from any
    // of the lookups.
    notifyQueries(1475566494, {database.subtypeQueries.getForTypeForEvent +
        database.subtypeQueries.getAllForEvent + database.subtypeQueries.getAllForType})
  }

  private inner class GetForTypeForEventQuery<out T : Any>(
    val eventId: String?,
    val typeId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getForTypeForEvent, mapper) {
    /**
     * For eventId "e1" and a null typeId, the text becomes WHERE eventId = ? AND typeId IS ?. The
     * values are still bound as parameters.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbSubtype WHERE eventId ${
        if (eventId == null) "IS" else "=" } ? AND typeId ${ if (typeId == null) "IS" else "=" } ?""", 2) {
      bindString(1, eventId)
      bindString(2, typeId)
    }

    /**
     * toString gives the source .sq file and the query label.
     */
    override fun toString(): String = "subtype.sq:getForTypeForEvent"
  }

  private inner class GetAllForEventQuery<out T : Any>(
    val eventId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForEvent, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbSubtype WHERE eventId ${
        if (eventId == null) "IS" else "=" } ?""", 1) {
      bindString(1, eventId)
    }

    override fun toString(): String = "subtype.sq:getAllForEvent"
  }

  private inner class GetAllForTypeQuery<out T : Any>(
    val typeId: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForType, mapper) {
    /**
     * As in the other lookups, a null typeId selects rows whose typeId IS NULL.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT * FROM DbSubtype WHERE typeId ${
        if (typeId == null) "IS" else "=" } ?""", 1) {
      bindString(1, typeId)
    }

    override fun toString(): String = "subtype.sq:getAllForType"
  }
}
