/*
 * Stores DbUser rows and serves one user by id as an observable query. get reads the 25 columns of
 * SELECT * into DbUser and turns the four flag columns from integers into Booleans: 1 is true, any
 * other number is false and NULL stays null. insertOrReplace writes all 25 columns and deleteForId
 * removes one id. Both writes notify only the get list, the single read here.
 */
package com.ixroro.persistence.persistence

import com.ixroro.persistence.DbUser
import com.ixroro.persistence.UserQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * database is used only to reach the get list, through database.userQueries, when a write
 * notifies.
 */
internal class UserQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), UserQueries {
  /**
   * Listener list for GetQuery. It is copy-on-write, so queries may join or leave during a
   * notification.
   */
  internal val get: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns are read by position from SELECT *, in the table's column order.
   */
  public override fun get(id: String): Query<DbUser> = GetQuery(id) { cursor ->
    DbUser(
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
      cursor.getLong(22)?.let { it == 1L },
      cursor.getLong(23)?.let { it == 1L },
      cursor.getLong(24)?.let { it == 1L }
    )
  }

  /**
   * On a uniqueness conflict SQLite replaces the whole row, so null fields overwrite stored
   * values.
   */
  public override fun insertOrReplace(DbUser: DbUser) {
    driver.execute(713776767, """
        |INSERT OR REPLACE INTO DbUser(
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
        |  emailNotificationsEnabled,
        |  individualEmailsEnabled,
        |  registrationRequired
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 25) {
          bindString(1, DbUser.id)
          bindString(2, DbUser.username)
          bindString(3, DbUser.name)
          bindString(4, DbUser.firstName)
          bindString(5, DbUser.lastName)
          bindString(6, DbUser.email)
          bindString(7, DbUser.company)
          bindString(8, DbUser.position)
          bindString(9, DbUser.level)
          bindString(10, DbUser.location)
          bindString(11, DbUser.booth)
          bindString(12, DbUser.about)
          bindString(13, DbUser.url)
          bindString(14, DbUser.avatarUrl)
          bindString(15, DbUser.facebookUrl)
          bindString(16, DbUser.twitterUrl)
          bindString(17, DbUser.linkedinUrl)
          bindString(18, DbUser.instagramUrl)
          bindString(19, DbUser.snapchatUrl)
          bindString(20, DbUser.shortLink)
          bindString(21, DbUser.videoStreamUrl)
          // The four flags bind true as 1, false as 0 and null as NULL, the inverse of how get
          // reads them.
          bindLong(22, DbUser.isPrivate?.let { if (it) 1L else 0L })
          bindLong(23, DbUser.emailNotificationsEnabled?.let { if (it) 1L else 0L })
          bindLong(24, DbUser.individualEmailsEnabled?.let { if (it) 1L else 0L })
          bindLong(25, DbUser.registrationRequired?.let { if (it) 1L else 0L })
        }
    // Runs after the write, so observed get queries re-read current data.
    notifyQueries(713776767, { database.userQueries.get })
  }

  /**
   * Deletes the rows with this id. An unknown id changes nothing but still notifies.
   */
  public override fun deleteForId(id: String) {
    driver.execute(-1123296284, """DELETE FROM DbUser WHERE id = ?""", 1) {
          bindString(1, id)
        }
    notifyQueries(-1123296284, { database.userQueries.get })
  }

  /**
   * Keeps id and binds it on every run, including re-runs after a notification.
   */
  private inner class GetQuery<out T : Any>(
    @JvmField val id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(get, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-692483139, """SELECT * FROM DbUser WHERE id = ?""", 1) {
          bindString(1, id)
        }

    override fun toString(): String = "user.sq:get"
  }
}
