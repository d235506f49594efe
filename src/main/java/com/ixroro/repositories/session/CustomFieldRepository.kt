/*
 * Reads and writes per-session custom fields through generated queries, wrapping each call in an
 * RxJava Single or Completable so the database work runs only when subscribed. Each query row
 * passes through one shared mapper into a private pair of session id and field. Single-scope reads
 * then keep only the fields, and the multi-session read groups them by session id. Saves insert
 * every field of every session inside one transaction.
 */
package com.ixroro.repositories.session

import com.ixroro.models.session.CustomField
import com.ixroro.persistence.CustomFieldsQueries
import com.ixroro.persistence.DbCustomField
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class CustomFieldRepository @Inject constructor(
    private val customFieldsQueries: CustomFieldsQueries
) {

    fun getAllCustomFieldsForEvent(eventId: String): Single<List<CustomField>> {
        return Single.fromCallable {
            customFieldsQueries.getAllForEvent(eventId, ::mapDbCustomFieldToSessionCustomField)
                .executeAsList()
                .map { it.customField }
        }
    }

    fun getCustomFieldsForSession(sessionId: String): Single<List<CustomField>> {
        return Single.fromCallable {
            customFieldsQueries.getAllforSession(sessionId, ::mapDbCustomFieldToSessionCustomField)
                .executeAsList()
                .map { it.customField }
        }
    }

    fun getCustomFieldsForSessions(sessionIds: List<String>): Single<Map<String, List<CustomField>>> {
        return Single.fromCallable {
            customFieldsQueries.getAllForSessions(sessionIds, ::mapDbCustomFieldToSessionCustomField)
                .executeAsList()
                .groupBy { it.sessionId }.mapValues { it.value.map { it.customField } }
        }
    }

    fun saveCustomFields(eventId: String, customFields: Map<String, List<CustomField>>): Completable {
        return Completable.fromCallable {
            // Running every insert in one transaction means that if any insert throws, none of the
            // rows are kept.
            customFieldsQueries.transaction {
                customFields.entries.forEach { (sessionId, fields) ->
                    fields.forEach { field ->
                        customFieldsQueries.insert(field.toDbCustomField(eventId, sessionId))
                    }
                }
            }
        }
    }

    fun deleteCustomFieldsForSessions(sessionIds: List<String>): Completable {
        return Completable.fromCallable {
            customFieldsQueries.deleteAllForSessions(sessionIds)
        }
    }

    /**
     * Null columns become empty strings, so a row with a null session id is grouped under the key
     * "".
     */
    private fun mapDbCustomFieldToSessionCustomField(
        eventId: String?,
        sessionId: String?,
        name: String?,
        value: String?
    ): SessionCustomField = SessionCustomField(
        sessionId ?: "", CustomField(name ?: "", value ?: "")
    )

    private fun CustomField.toDbCustomField(eventId: String, sessionId: String) =
        DbCustomField(eventId, sessionId, name, value)

    /**
     * Carries the session id alongside the field so getCustomFieldsForSessions can group by it,
     * while callers only ever receive CustomField.
     */
    private data class SessionCustomField(
        val sessionId: String,
        val customField: CustomField
    )
}
