/*
 * Declares the database handle: one query object per table group, plus transactions inherited from
 * Transacter, so calls on several query objects can run atomically. The companion exposes the
 * schema a driver needs to open the file and an invoke operator so Database(driver) builds an
 * instance; both delegate to the imported schema and newInstance extensions on the class
 * reference.
 */
package com.ixroro.persistence

import com.ixroro.persistence.persistence.schema
import com.ixroro.persistence.persistence.newInstance
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

interface Database : Transacter {
    val conversionAdEventsQueries: ConversionAdEventsQueries
    val customFieldsQueries: CustomFieldsQueries
    val customPageQueries: CustomPageQueries
    val eventConfigQueries: EventConfigQueries
    val fileQueries: FileQueries
    val filterOptionQueries: FilterOptionQueries
    val filterPreferencesQueries: FilterPreferencesQueries
    val filterQueries: FilterQueries
    val geoMapQueries: GeoMapQueries
    val mapFeatureQueries: MapFeatureQueries
    val personQueries: PersonQueries
    val personRoleQueries: PersonRoleQueries
    val registrationFieldsQueries: RegistrationFieldsQueries
    val sessionFilterQueries: SessionFilterQueries
    val sessionQueries: SessionQueries
    val sessionTypeQueries: SessionTypeQueries
    val subtypeQueries: SubtypeQueries
    val typeQueries: TypeQueries
    val userPreferenceQueries: UserPreferenceQueries
    val userQueries: UserQueries
    val userSessionQueries: UserSessionQueries
    val venueQueries: VenueQueries
    companion object {
        val Schema: SqlDriver.Schema
         get() = Database::class.schema
        /**
         * AndroidDbDriver.createDatabase reaches this operator through its Database(driver) call.
         */
        operator fun invoke(driver: SqlDriver): Database = Database::class.newInstance(driver)
    }
}
