/*
 * Stores and reads the registration field rows of each event in the DbRegistrationFields table
 * through a SqlDriver. Reads return a Query that lives in the getAllForEvent listener list. insert
 * and deleteAllForEvent run their statement and then notify that list so that live queries run
 * again. Booleans are stored as 1/0 longs and mapped back when read.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbRegistrationFields
import com.ixroro.persistence.RegistrationFieldsQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class RegistrationFieldsQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), RegistrationFieldsQueries {
  /**
   * Listener list shared by every GetAllForEventQuery, whatever its eventId; writes notify the
   * whole list.
   */
  internal val getAllForEvent: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns are read by position 0–6, so the SELECT * column order must match the mapper's
   * parameters. id and eventId are forced non-null. A stored 1 becomes true, any other number (0,
   * 2) false, and null stays null.
   */
  override fun <T : Any> getAllForEvent(eventId: String, mapper: (id: String, eventId: String, name: String?, type: String?, length: Long?, required: Boolean?, enabled: Boolean?) -> T): Query<T> = GetAllForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5)?.let { it == 1L },
      cursor.getLong(6)?.let { it == 1L }
    )
  }

  override fun getAllForEvent(eventId: String): Query<DbRegistrationFields> = getAllForEvent(eventId) { id, eventId_, name, type, length, required, enabled ->
    DbRegistrationFields(
      id,
      eventId_,
      name,
      type,
      length,
      required,
      enabled
    )
  }

  override fun insert(fields: DbRegistrationFields) {
    // INSERT OR REPLACE overwrites a row that clashes on a unique key instead of failing.
    driver.execute(-1456868968, """
        |INSERT OR REPLACE INTO DbRegistrationFields(
        |  id,
        |  eventId,
        |  name,
        |  type,
        |  length,
        |  required,
        |  enabled
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          bindString(1, fields.id)
          bindString(2, fields.eventId)
          bindString(3, fields.name)
          bindString(4, fields.type)
          bindLong(5, fields.length)
          // Nullable Boolean binds as 1L, 0L or null, matching the read-side mapping.
          bindLong(6, fields.required?.let { if (it) 1L else 0L })
          bindLong(7, fields.enabled?.let { if (it) 1L else 0L })
        }
    // Every live getAllForEvent query re-runs, including those for other events.
    notifyQueries(-1456868968, {database.registrationFieldsQueries.getAllForEvent})
  }

  override fun deleteAllForEvent(eventId: String) {
    driver.execute(-60239576, """DELETE FROM DbRegistrationFields WHERE eventId = ?""", 1) {
          bindString(1, eventId)
        }
    notifyQueries(-60239576, {database.registrationFieldsQueries.getAllForEvent})
  }

  /**
   * Holds one eventId and runs its SELECT whenever it is executed.
   */
  private inner class GetAllForEventQuery<out T : Any>(
    val eventId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForEvent, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1735237957,
        """SELECT * FROM DbRegistrationFields WHERE eventId = ?""", 1) {
          bindString(1, eventId)
        }

    override fun toString(): String = "registrationFields.sq:getAllForEvent"
  }
}
