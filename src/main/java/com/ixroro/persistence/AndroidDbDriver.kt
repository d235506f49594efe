/*
 * Builds an Android SQLite driver for the generated schema, then wraps a given driver in the
 * Database API through the companion invoke.
 */
package com.ixroro.persistence

import android.content.Context
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver

class AndroidDbDriver(
    private val context: Context
) : DbDriver {
    /**
     * AndroidSqliteDriver opens the named database file and uses Database.Schema to create it on
     * first open or migrate it on upgrade.
     */
    override fun provideDriver(): SqlDriver = AndroidSqliteDriver(
        Database.Schema,
        context,
        databaseName)

    override fun createDatabase(driver: SqlDriver): Database {
        return Database(driver)
    }
}
