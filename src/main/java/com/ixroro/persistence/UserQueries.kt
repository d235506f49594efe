/*
 * Loads, saves and removes a DbUser by id, the table's primary key, so get yields zero or one row.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface UserQueries : Transacter {
  public fun get(id: String): Query<DbUser>

  public fun insertOrReplace(DbUser: DbUser): Unit

  public fun deleteForId(id: String): Unit
}
