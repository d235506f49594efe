/*
 * Reads and writes DbPerson rows through a SqlDriver and keeps observed queries current. Each read
 * takes a 23-argument mapper, wraps it with personMapper to pull the columns of a SELECT * row by
 * position, and returns a Query tied to one of three listener lists. Each write runs its statement
 * on the driver and then calls notifyQueries with all three lists, so every observed person query
 * re-runs after any change. The writes are a whole-row insert, a partial update and a delete by
 * ids. Booleans are stored as 1/0 integers and Ints as Longs, and both stay NULL when null.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbPerson
import com.ixroro.persistence.PersonQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Statements go to driver. database is used only to reach the listener lists, through
 * database.personQueries, when a write notifies.
 */
internal class PersonQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), PersonQueries {
  /**
   * Listener list handed to every getAll Query and walked by notifyQueries after each write. It is
   * copy-on-write, so a query may be added or removed while a notification iterates it.
   */
  internal val getAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for GetQuery instances, notified by the same writes.
   */
  internal val get: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for GetAllForIdsQuery instances, notified by the same writes.
   */
  internal val getAllForIds: MutableList<Query<*>> = copyOnWriteList()

  /**
   * This read takes no arguments, so the library's plain Query with fixed SQL is enough. Each row
   * reaches the mapper through personMapper.
   */
  public override fun <T : Any> getAll(mapper: (
    id: String,
    username: String?,
    name: String?,
    firstName: String?,
    lastName: String?,
    email: String?,
    company: String?,
    position: String?,
    level: String?,
    location: String?,
    booth: String?,
    about: String?,
    url: String?,
    avatarUrl: String?,
    facebookUrl: String?,
    twitterUrl: String?,
    linkedinUrl: String?,
    instagramUrl: String?,
    snapchatUrl: String?,
    shortLink: String?,
    videoStreamUrl: String?,
    isPrivate: Boolean?,
    customOrder: Int?
  ) -> T): Query<T> = Query(961792942, getAll, driver, "person.sq", "getAll",
      "SELECT * FROM DbPerson", personMapper(mapper))

  /**
   * GetQuery keeps id and binds it on every execution, so a re-run after a notification sees the
   * row's current values.
   */
  public override fun <T : Any> get(id: String, mapper: (
    id: String,
    username: String?,
    name: String?,
    firstName: String?,
    lastName: String?,
    email: String?,
    company: String?,
    position: String?,
    level: String?,
    location: String?,
    booth: String?,
    about: String?,
    url: String?,
    avatarUrl: String?,
    facebookUrl: String?,
    twitterUrl: String?,
    linkedinUrl: String?,
    instagramUrl: String?,
    snapchatUrl: String?,
    shortLink: String?,
    videoStreamUrl: String?,
    isPrivate: Boolean?,
    customOrder: Int?
  ) -> T): Query<T> = GetQuery(id, personMapper(mapper))

  /**
   * GetAllForIdsQuery keeps ids and rebuilds the IN list on each run. Ids with no row are simply
   * absent from the result, and with no ORDER BY the row order is not tied to the order of ids.
   */
  public override fun <T : Any> getAllForIds(ids: Collection<String>, mapper: (
    id: String,
    username: String?,
    name: String?,
    firstName: String?,
    lastName: String?,
    email: String?,
    company: String?,
    position: String?,
    level: String?,
    location: String?,
    booth: String?,
    about: String?,
    url: String?,
    avatarUrl: String?,
    facebookUrl: String?,
    twitterUrl: String?,
    linkedinUrl: String?,
    instagramUrl: String?,
    snapchatUrl: String?,
    shortLink: String?,
    videoStreamUrl: String?,
    isPrivate: Boolean?,
    customOrder: Int?
  ) -> T): Query<T> = GetAllForIdsQuery(ids, personMapper(mapper))

  /**
   * All 23 columns are written. When the insert meets a uniqueness conflict, SQLite drops the old
   * row and keeps this one, so null fields overwrite stored values, unlike update.
   */
  public override fun insertOrReplacePerson(DbPerson: DbPerson) {
    driver.execute(1348061802, """
        |INSERT OR REPLACE INTO DbPerson(
        |  id,
        |  username,
        |  name,
        |  firstName,
        |  lastName,
        |  email,
        |  company,
        |  position,
        |  level,
        |  location,
        |  booth,
        |  about,
        |  url,
        |  avatarUrl,
        |  facebookUrl,
        |  twitterUrl,
        |  linkedinUrl,
        |  instagramUrl,
        |  snapchatUrl,
        |  shortLink,
        |  videoStreamUrl,
        |  isPrivate,
        |  customOrder
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 23) {
          // Indexes start at 1 and follow the column list, so id is 1 and customOrder is 23.
          bindString(1, DbPerson.id)
          bindString(2, DbPerson.username)
          bindString(3, DbPerson.name)
          bindString(4, DbPerson.firstName)
          bindString(5, DbPerson.lastName)
          bindString(6, DbPerson.email)
          bindString(7, DbPerson.company)
          bindString(8, DbPerson.position)
          bindString(9, DbPerson.level)
          bindString(10, DbPerson.location)
          bindString(11, DbPerson.booth)
          bindString(12, DbPerson.about)
          bindString(13, DbPerson.url)
          bindString(14, DbPerson.avatarUrl)
          bindString(15, DbPerson.facebookUrl)
          bindString(16, DbPerson.twitterUrl)
          bindString(17, DbPerson.linkedinUrl)
          bindString(18, DbPerson.instagramUrl)
          bindString(19, DbPerson.snapchatUrl)
          bindString(20, DbPerson.shortLink)
          bindString(21, DbPerson.videoStreamUrl)
          // true binds 1, false binds 0 and null binds NULL. personMapper turns 1 back into true
          // and any other number into false.
          bindLong(22, DbPerson.isPrivate?.let { if (it) 1L else 0L })
          // Widened to Long for binding. personMapper narrows it back with toInt().
          bindLong(23, DbPerson.customOrder?.toLong())
        }
    // Runs only after the statement returns, so listeners of all three lists re-query data that
    // already holds the change.
    notifyQueries(1348061802, { database.personQueries.getAll + database.personQueries.get +
        database.personQueries.getAllForIds })
  }

  /**
   * coalesce keeps the stored value wherever the argument is null.
   */
  public override fun update(
    username: String?,
    name: String?,
    firstName: String?,
    lastName: String?,
    email: String?,
    company: String?,
    position: String?,
    level: String?,
    location: String?,
    booth: String?,
    about: String?,
    url: String?,
    avatarUrl: String?,
    facebookUrl: String?,
    twitterUrl: String?,
    linkedinUrl: String?,
    instagramUrl: String?,
    snapchatUrl: String?,
    shortLink: String?,
    videoStreamUrl: String?,
    isPrivate: Long?,
    customOrder: Long?,
    id: String
  ) {
    // There are 23 placeholders: the 22 coalesce values come first, then id for WHERE, matching
    // the bind order below.
    driver.execute(1372314124, """
        |UPDATE DbPerson
        |SET username = coalesce(?, username),
        |    name = coalesce(?, name),
        |    firstName = coalesce(?, firstName),
        |    lastName = coalesce(?, lastName),
        |    email = coalesce(?, email),
        |    company = coalesce(?, company),
        |    position = coalesce(?, position),
        |    level = coalesce(?, level),
        |    location = coalesce(?, location),
        |    booth = coalesce(?, booth),
        |    about = coalesce(?, about),
        |    url = coalesce(?, url),
        |    avatarUrl = coalesce(?, avatarUrl),
        |    facebookUrl = coalesce(?, facebookUrl),
        |    twitterUrl = coalesce(?, twitterUrl),
        |    linkedinUrl = coalesce(?, linkedinUrl),
        |    instagramUrl = coalesce(?, instagramUrl),
        |    snapchatUrl = coalesce(?, snapchatUrl),
        |    shortLink = coalesce(?, shortLink),
        |    videoStreamUrl = coalesce(?, videoStreamUrl),
        |    isPrivate = coalesce(?, isPrivate),
        |    customOrder = coalesce(?, customOrder)
        |WHERE id = ?
        """.trimMargin(), 23) {
          bindString(1, username)
          bindString(2, name)
          bindString(3, firstName)
          bindString(4, lastName)
          bindString(5, email)
          bindString(6, company)
          bindString(7, position)
          bindString(8, level)
          bindString(9, location)
          bindString(10, booth)
          bindString(11, about)
          bindString(12, url)
          bindString(13, avatarUrl)
          bindString(14, facebookUrl)
          bindString(15, twitterUrl)
          bindString(16, linkedinUrl)
          bindString(17, instagramUrl)
          bindString(18, snapchatUrl)
          bindString(19, shortLink)
          bindString(20, videoStreamUrl)
          // isPrivate arrives as a Long, not a Boolean, so the caller picks the stored number. 1
          // reads back as true, 0 or 2 as false, and null leaves the stored flag unchanged.
          bindLong(21, isPrivate)
          bindLong(22, customOrder)
          // id binds last because WHERE follows SET. An id with no row changes nothing, yet the
          // lists are still notified.
          bindString(23, id)
        }
    notifyQueries(1372314124, { database.personQueries.getAll + database.personQueries.get +
        database.personQueries.getAllForIds })
  }

  /**
   * Deletes every row whose id is in ids, using one statement for the whole set.
   */
  public override fun deletePersons(ids: Collection<String>) {
    // One placeholder per id: three ids give a list of three ? marks, bound at 1, 2 and 3.
    val idsIndexes = createArguments(count = ids.size)
    // The SQL text changes with ids.size, so null is passed instead of a statement identifier.
    driver.execute(null, """DELETE FROM DbPerson WHERE id IN $idsIndexes""", ids.size) {
          ids.forEachIndexed { index, ids_ ->
            bindString(index + 1, ids_)
          }
        }
    // Same notification as the other writes, covering all three read lists.
    notifyQueries(1247230192, { database.personQueries.getAll + database.personQueries.get +
        database.personQueries.getAllForIds })
  }

  /**
   * Reads a SELECT * row by position, in the table's column order.
   */
  private fun <T : Any> personMapper(mapper: (
    id: String,
    username: String?,
    name: String?,
    firstName: String?,
    lastName: String?,
    email: String?,
    company: String?,
    position: String?,
    level: String?,
    location: String?,
    booth: String?,
    about: String?,
    url: String?,
    avatarUrl: String?,
    facebookUrl: String?,
    twitterUrl: String?,
    linkedinUrl: String?,
    instagramUrl: String?,
    snapchatUrl: String?,
    shortLink: String?,
    videoStreamUrl: String?,
    isPrivate: Boolean?,
    customOrder: Int?
  ) -> T): (SqlCursor) -> T = { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getLong(21)?.let { it == 1L },
      cursor.getLong(22)?.toInt()
    )
  }

  /**
   * A Query whose execute runs on each read and again for listeners after a notification. It joins
   * the get list.
   */
  private inner class GetQuery<out T : Any>(
    @JvmField val id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(get, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1516491533, """SELECT * FROM DbPerson WHERE id = ?""", 1) {
          bindString(1, id)
        }

    /**
     * Names the source file and the query label.
     */
    override fun toString(): String = "person.sq:get"
  }

  /**
   * Like GetQuery but for a set of ids, joining the getAllForIds list.
   */
  private inner class GetAllForIdsQuery<out T : Any>(
    @JvmField val ids: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getAllForIds, mapper) {
    override fun execute(): SqlCursor {
      // Placeholders are built inside execute, so their count always equals ids.size at the time
      // of the run.
      val idsIndexes = createArguments(count = ids.size)
      return driver.executeQuery(null, """SELECT * FROM DbPerson WHERE id IN $idsIndexes""", ids.size) {
              ids.forEachIndexed { index, ids_ ->
                bindString(index + 1, ids_)
              }
            }
    }

    override fun toString(): String = "person.sq:getAllForIds"
  }
}
