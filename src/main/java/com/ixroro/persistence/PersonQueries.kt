/*
 * Reads and writes DbPerson rows, one per id, holding profile text, social links, a privacy flag
 * and a custom order. The readers only take a mapper, which receives all 23 columns in table
 * order, with isPrivate as Boolean? and customOrder as Int?. insertOrReplacePerson writes a whole
 * DbPerson, while update changes the columns of a row found by id.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface PersonQueries : Transacter {
  public fun <T : Any> getAll(mapper: (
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
  ) -> T): Query<T>

  /**
   * id is the table's primary key, so this query yields zero or one row.
   */
  public fun <T : Any> get(id: String, mapper: (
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
  ) -> T): Query<T>

  /**
   * Rows come back only for ids that are stored; an unknown id just adds nothing to the result.
   */
  public fun <T : Any> getAllForIds(ids: Collection<String>, mapper: (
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
  ) -> T): Query<T>

  /**
   * Writes every column from the DbPerson. update differs: its null arguments leave columns as
   * they are, and it takes isPrivate and customOrder as Long?, matching the INTEGER columns, while
   * the readers hand them to mappers as Boolean? and Int?.
   */
  public fun insertOrReplacePerson(DbPerson: DbPerson): Unit

  /**
   * Partial update: a null argument keeps the stored value of its column.
   */
  public fun update(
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
  ): Unit

  /**
   * Roles for these people live in DbPersonRole, which has its own deletes in PersonRoleQueries.
   */
  public fun deletePersons(ids: Collection<String>): Unit
}
