/*
 * Reads and writes the types of an event and their subtypes, which are kept in two tables reached
 * through the injected query objects. Reads run the type query and the subtype query separately,
 * then join the results in memory by type id and attach each type's subtypes to a copy of that
 * type. Writes and deletes touch both tables, each in its own callable, and merge the two results
 * into one Completable. Each operation is lazy: nothing reaches the database until the returned
 * Single or Completable is subscribed.
 */
package com.ixroro.repositories.event

import com.ixroro.models.Subtype
import com.ixroro.models.Type
import com.ixroro.persistence.DbSubtype
import com.ixroro.persistence.DbType
import com.ixroro.persistence.SubtypeQueries
import com.ixroro.persistence.TypeQueries
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject

class EventTypeRepository @Inject constructor(
    private val subtypeQueries: SubtypeQueries,
    private val typeQueries: TypeQueries
) {

    fun getAllTypesForEvent(eventId: String): Single<List<Type>> {

        val getTypes =  Single.fromCallable { typeQueries.getAllForEvent(eventId, ::mapDbTypeToType).executeAsList() }
        val getSubtypesWithTypeId =  Single.fromCallable { subtypeQueries.getAllForEvent(eventId, ::mapDbSubtypeToSubtypeWithTypeId).executeAsList() }

        // Both lists arrive together and the subtypes are grouped by type id, so rows (t1,a),
        // (t1,b), (t2,c) give t1→[a,b] and t2→[c].
        return Singles.zip(getTypes, getSubtypesWithTypeId)
            .map {(types, subtypesWithTypeId) ->

                val typeSubtypeMap = mutableMapOf<String, MutableList<Subtype>>() // key: typeId, value: list(subtype)

                for ((typeId, subtype) in subtypesWithTypeId) {
                    typeSubtypeMap.getOrPut(typeId) { mutableListOf() }
                        .add(subtype)
                }

                // The result keeps the order of the type query; a type with no subtypes gets an
                // empty list, and subtypes whose type id matches no type are left out.
                types.map { type ->
                            val subtypes: List<Subtype> = typeSubtypeMap[type.id] ?: emptyList()
                            type.copy(subtypes = subtypes)
                        }
             }
    }

    fun getAllSubtypesForType(typeId: String): Single<List<Subtype>> {
        return Single.fromCallable {
            subtypeQueries.getAllForType(typeId, ::mapDbSubtypeToSubtypeWithTypeId).executeAsList()
                .map { it.subtype }
        }
    }

    fun saveAllTypesForEvent(eventId: String, types: List<Type>): Completable {

        val typeCompletable = Completable.fromCallable {
            typeQueries.transaction {
                types.forEach { type ->
                    typeQueries.insertOrReplace(type.toDbType(eventId))
                }
            }
        }

        // Subtypes are written in a separate transaction from the types, and each is stored with
        // the event id and the id of the type that holds it.
        val subtypeCompletable = Completable.fromCallable {
            subtypeQueries.transaction {
                types.forEach { type ->
                    type.subtypes.forEach { subtype ->
                        subtypeQueries.insertOrReplace(subtype.toDbSubtype(eventId, type.id))
                    }
                }
            }
        }

        // mergeArray completes once both writes complete, and it errors if either one errors.
        return Completable.mergeArray(typeCompletable, subtypeCompletable)
    }

    fun deleteAllTypesForEvent(eventId: String): Completable {

        val typeCompletable = Completable.fromCallable {
                typeQueries.deleteAllForEvent(eventId)
        }

        val subtypeCompletable = Completable.fromCallable {
                subtypeQueries.deleteAllForEvent(eventId)
        }

        return Completable.mergeArray(typeCompletable, subtypeCompletable)
    }

    private fun mapDbTypeToType(
        id: String,
        eventId: String?,
        name: String?,
        sortOrder: Int?,
        color: String?
    ): Type {

        // Null columns become defaults (empty string or zero); subtypes start empty and are filled
        // in by getAllTypesForEvent.
        return Type(
            id = id,
            eventId = eventId ?: "",
            name = name ?: "",
            sortOrder = sortOrder ?: 0,
            subtypes = emptyList(),
            color = color ?: ""
        )
    }

    private fun mapDbSubtypeToSubtypeWithTypeId(eventId: String?, typeId: String?, subtypeName: String?): SubtypeWithTypeId {

        return SubtypeWithTypeId(typeId ?: "", Subtype(
            name = subtypeName ?: ""
        ))
    }

    private data class SubtypeWithTypeId(val typeId: String, val subtype: Subtype)

    private fun Type.toDbType(eventId: String): DbType {
        return DbType(
            id = id,
            eventId = eventId,
            name = name,
            sortOrder = sortOrder,
            color = color
        )
    }

    private fun Subtype.toDbSubtype(eventId: String, typeId: String): DbSubtype {
        return DbSubtype(
            eventId = eventId,
            typeId = typeId,
            name = name
        )
    }
}
