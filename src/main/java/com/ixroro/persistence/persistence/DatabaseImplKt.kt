@file:JvmName("DatabaseImplKt")

package com.ixroro.persistence.persistence

import com.ixroro.persistence.Database
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

/**
 * Exposes the schema a driver needs to create or migrate the tables.
 */
public val KClass<Database>.schema: SqlDriver.Schema
  get() = DatabaseImpl.Schema

public fun KClass<Database>.newInstance(driver: SqlDriver): Database = DatabaseImpl(driver)
