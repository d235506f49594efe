/*
 * Builds the SQLDelight database once and hands out its generated query objects. DbDriver, which
 * is unscoped, is a helper that both opens the SqlDriver and wraps that driver in a Database. Both
 * results are @Singleton, so a single connection backs every query object, whichever screen or
 * worker injects it.
 */
package com.ixroro.di.module

import android.content.Context
import com.ixroro.persistence.AndroidDbDriver
import com.ixroro.persistence.ConversionAdEventsQueries
import com.ixroro.persistence.CustomFieldsQueries
import com.ixroro.persistence.CustomPageQueries
import com.ixroro.persistence.Database
import com.ixroro.persistence.DbDriver
import com.ixroro.persistence.EventConfigQueries
import com.ixroro.persistence.FileQueries
import com.ixroro.persistence.FilterOptionQueries
import com.ixroro.persistence.FilterPreferencesQueries
import com.ixroro.persistence.FilterQueries
import com.ixroro.persistence.GeoMapQueries
import com.ixroro.persistence.MapFeatureQueries
import com.ixroro.persistence.PersonQueries
import com.ixroro.persistence.PersonRoleQueries
import com.ixroro.persistence.RegistrationFieldsQueries
import com.ixroro.persistence.SessionFilterQueries
import com.ixroro.persistence.SessionQueries
import com.ixroro.persistence.SessionTypeQueries
import com.ixroro.persistence.SubtypeQueries
import com.ixroro.persistence.TypeQueries
import com.ixroro.persistence.UserPreferenceQueries
import com.ixroro.persistence.UserQueries
import com.ixroro.persistence.UserSessionQueries
import com.ixroro.persistence.VenueQueries
import com.squareup.sqldelight.db.SqlDriver
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The one SqlDriver and Database of the app; each *Queries comes from that Database, so writes
 * notify the listeners of every query.
 */
@Module
class PersistenceModule {

    /**
     * Unscoped: each provider below that needs a DbDriver may get its own AndroidDbDriver, so
     * anything it keeps is not shared between them.
     */
    @Provides
    fun provideDbDriver(context: Context): DbDriver = AndroidDbDriver(context)

    /**
     * Opened once for the life of AppComponent, which owns it; nothing in this module closes it.
     */
    @Provides
    @Singleton
    fun provideSqlDriver(dbDriver: DbDriver): SqlDriver = dbDriver.provideDriver()

    /**
     * createDatabase receives the singleton driver instead of opening its own, so the queries and
     * their listeners run on that one driver.
     */
    @Provides
    @Singleton
    fun provideDatabase(dbDriver: DbDriver, driver: SqlDriver): Database = dbDriver.createDatabase(driver)

    /**
     * The query providers have no scope, but each one reads from the singleton Database, so all of
     * them run on the same connection.
     */
    @Provides
    fun provideConversionAdEventsQueries(database: Database): ConversionAdEventsQueries = database.conversionAdEventsQueries

    @Provides
    fun provideCustomFieldsQueries(database: Database): CustomFieldsQueries = database.customFieldsQueries

    @Provides
    fun provideCustomPageQueries(database: Database): CustomPageQueries = database.customPageQueries

    @Provides
    fun provideEventConfigQueries(database: Database): EventConfigQueries = database.eventConfigQueries

    @Provides
    fun provideFileQueries(database: Database): FileQueries = database.fileQueries

    @Provides
    fun provideFilterOptionQueries(database: Database): FilterOptionQueries = database.filterOptionQueries

    @Provides
    fun provideFilterPreferencesQueries(database: Database): FilterPreferencesQueries = database.filterPreferencesQueries

    @Provides
    fun provideFilterQueries(database: Database): FilterQueries = database.filterQueries

    @Provides
    fun provideGeoMapQueries(database: Database): GeoMapQueries = database.geoMapQueries

    @Provides
    fun provideMapFeatureQueries(database: Database): MapFeatureQueries = database.mapFeatureQueries

    @Provides
    fun providePersonQueries(database: Database): PersonQueries = database.personQueries

    @Provides
    fun providePersonRoleQueries(database: Database): PersonRoleQueries = database.personRoleQueries

    @Provides
    fun provideRegistrationFieldsQueries(database: Database): RegistrationFieldsQueries = database.registrationFieldsQueries

    @Provides
    fun provideSessionFilterQueries(database: Database): SessionFilterQueries = database.sessionFilterQueries

    /**
     * SessionQueries, SessionFilterQueries, SessionTypeQueries and UserSessionQueries all come
     * from the same Database, so a write through one is visible to reads through the others.
     */
    @Provides
    fun provideSessionQueries(database: Database): SessionQueries = database.sessionQueries

    @Provides
    fun provideSessionTypeQueries(database: Database): SessionTypeQueries = database.sessionTypeQueries

    @Provides
    fun provideSubtypeQueries(database: Database): SubtypeQueries = database.subtypeQueries

    @Provides
    fun provideTypeQueries(database: Database): TypeQueries = database.typeQueries

    @Provides
    fun provideUserPreferenceQueries(database: Database): UserPreferenceQueries = database.userPreferenceQueries

    @Provides
    fun provideUserQueries(database: Database): UserQueries = database.userQueries

    @Provides
    fun provideUserSessionQueries(database: Database): UserSessionQueries = database.userSessionQueries

    /**
     * Each new generated query class needs a provider like these. Without one, Dagger fails the
     * build wherever that class is injected.
     */
    @Provides
    fun provideVenueQueries(database: Database): VenueQueries = database.venueQueries
}
