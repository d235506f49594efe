package com.ixroro.repositories.registration

import com.ixroro.models.registration.RegistrationField
import com.ixroro.models.registration.RegistrationFieldType
import com.ixroro.models.registration.RegistrationValue
import com.ixroro.network.registration.NetworkRegistrationValue
import com.ixroro.network.registration.RegistrationApi
import com.ixroro.persistence.DbRegistrationFields
import com.ixroro.persistence.RegistrationFieldsQueries
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

/**
 * A repository class for storing and querying registration fields stored locally and
 * registration values stored remotely.
 */
class RegistrationRepository @Inject constructor(
    private val registrationApi: RegistrationApi,
    private val registrationFieldsQueries: RegistrationFieldsQueries
) {

    /**
     * Fetches the user's registration values from the API.
     */
    fun fetchRegistrationValues(): Single<List<RegistrationValue>> = registrationApi.getRegistrationValues()
        .map { response -> response.result.map { result -> result.toRegistrationValue() } }

    /**
     * Gets all the [RegistrationField]s for a specific event.
     */
    fun getRegistrationFieldsForEvent(eventId: String): Single<List<RegistrationField>> {
        // The query runs only on subscription, on the subscribing thread.
        return Single.fromCallable {
            // Null columns get defaults: empty name, zero max length, not required, enabled.
            // Values are not stored locally, so value is always empty.
            registrationFieldsQueries.getAllForEvent(eventId, ::mapDbRegistrationFieldToRegistrationField)
                .executeAsList()
        }
    }

    /**
     * Saves all the registration fields for an event.
     */
    fun saveRegistrationFields(fields: List<RegistrationField>): Completable {
        return Completable.fromCallable {
            // The inserts commit together; if one fails, none of them are kept.
            registrationFieldsQueries.transaction {
                fields.forEach { field -> registrationFieldsQueries.insert(field.toDbRegistrationField()) }
            }
        }
    }

    /**
     * Saves a string of `{key, value}`s as the current event registration form.
     *
     * The [body] should be formatted as `{"field_id" : "value"...}`.
     */
    fun saveRegistrationValues(body: String): Completable {
        // The response body is discarded; only success or error reaches the caller.
        return registrationApi.saveRegistrationValues(body).ignoreElement()
    }

    /**
     * Deletes the registration fields stored for some event.
     */
    fun deleteAllForEvent(eventId: String): Completable = Completable.fromCallable {
        // The delete runs only on subscription, not when this method is called.
        registrationFieldsQueries.deleteAllForEvent(eventId)
    }

    /**
     * Maps the SQLDelight [DbRegistrationFields] columns to [RegistrationField].
     */
    private fun mapDbRegistrationFieldToRegistrationField(
        id: String, eventId: String, name: String?, type: String?, maxLength: Long?, required: Boolean?, enabled: Boolean?
    ): RegistrationField = RegistrationField(
        id = id,
        eventId = eventId,
        name = name ?: "",
        type = RegistrationFieldType.getFromValue(type ?: ""),
        value = "",
        maxLength = maxLength?.toInt() ?: 0,
        required = required ?: false,
        enabled = enabled ?: true
    )

    /**
     * Maps [RegistrationField] to SQLDelight [DbRegistrationFields].
     */
    private fun RegistrationField.toDbRegistrationField(): DbRegistrationFields {
        // The type is stored as its value string and read back through getFromValue; value is not
        // stored.
        return DbRegistrationFields(id, eventId, name, type.value, maxLength.toLong(), required, enabled)
    }

    /**
     * Maps the [NetworkRegistrationValue] to [RegistrationValue].
     */
    private fun NetworkRegistrationValue.toRegistrationValue(): RegistrationValue = RegistrationValue(
        id = id ?: "",
        name = name,
        value = data
    )
}
