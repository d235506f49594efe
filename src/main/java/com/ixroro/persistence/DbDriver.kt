/*
 * Each platform supplies the SQLDelight driver and the Database built on it.
 */
package com.ixroro.persistence

import com.squareup.sqldelight.db.SqlDriver

/**
 * File name of the app's SQLite database.
 */
internal const val databaseName = "ixroro.db"

/**
 * Opens the SQL driver and builds the Database on it. Call each once: every Database holds its own
 * query listeners, so all reads and writes must share one instance.
 */
interface DbDriver {
    fun provideDriver(): SqlDriver

    /**
     * Pass the driver from provideDriver, so the Database runs on that connection.
     */
    fun createDatabase(driver: SqlDriver): Database
}
