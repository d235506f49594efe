/*
 * Reads, writes and deletes an event's filters and their options, which are kept in two tables
 * reached through separate query objects. Loading reads both tables and joins options to filters
 * in memory by filter id. Saving and deleting handle each table in its own step, merged into one
 * Completable that completes when both do. Private helpers map rows to models and back, turning
 * null names into empty strings.
 */
package com.ixroro.repositories.filter

import com.ixroro.models.filter.Filter
import com.ixroro.models.filter.FilterOption
import com.ixroro.persistence.DbFilter
import com.ixroro.persistence.DbFilterOption
import com.ixroro.persistence.FilterOptionQueries
import com.ixroro.persistence.FilterQueries
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class FilterRepository @Inject constructor(
    private val filterQueries: FilterQueries,
    private val filterOptionQueries: FilterOptionQueries
) {
    /**
     * Both reads run on subscribe; an option whose filter id matches no loaded filter is dropped.
     */
    fun getAllFiltersForEvent(eventId: String): Single<List<Filter>> {
        return Single.fromCallable {
            filterQueries.getAllForEvent(eventId, this::mapDbFilterToFilter)
                .executeAsList()
        }.zipWith(
            Single.fromCallable {
                filterOptionQueries.getAllForEvent(eventId, this::mapDbFilterOptionToFilterOptionWithIds)
                    .executeAsList()
            }
        ) { filters, filterOptionsWithIds ->
            // Attach to each filter the options stored under its id
            val filterOptionsByFilterId = filterOptionsWithIds
                .groupBy { it.filterId }
                .mapValues { it.value.map(FilterOptionWithIds::filterOption) }

            // Filters without stored options get an empty list, not null.
            filters.map { it.copy(options = filterOptionsByFilterId[it.id] ?: emptyList()) }
        }
    }

    fun saveAllFiltersForEvent(eventId: String, filters: List<Filter>): Completable {
        // Each table is written in its own transaction. Inserts replace rows with the same key,
        // and rows missing from the list are left in place.
        return Completable.mergeArray(
            Completable.fromCallable {
                filterQueries.transaction {
                    for (filter in filters) {
                        filterQueries.insertOrReplace(filter.toDbFilter(eventId))
                    }
                }
            },
            Completable.fromCallable {
                filterOptionQueries.transaction {
                    for (filter in filters) {
                        for (option in filter.options) {
                            // Options take their filter id from the enclosing filter, not from the
                            // option itself.
                            filterOptionQueries.insertOrReplace(option.toDbFilterOption(eventId, filter.id))
                        }
                    }
                }
            }
        )
    }

    fun deleteAllFiltersForEvent(eventId: String): Completable {
        // Errors from either delete fail the merged Completable.
        return Completable.mergeArray(
            Completable.fromCallable {
                filterQueries.deleteAllForEvent(eventId)
            },
            Completable.fromCallable {
                filterOptionQueries.deleteAllForEvent(eventId)
            }
        )
    }

    /**
     * Holds the parent filter id beside the option so the loader can group options before dropping
     * the ids.
     */
    private data class FilterOptionWithIds(
        val eventId: String,
        val filterId: String,
        val filterOption: FilterOption
    )

    /**
     * The event id column is ignored; options are attached later in the loader.
     */
    private fun mapDbFilterToFilter(id: String, eventId: String?, name: String?) = Filter(
        id = id,
        name = name ?: "",
        options = listOf()
    )

    /**
     * A null filter id becomes an empty string, so such options join no filter unless one has an
     * empty id.
     */
    private fun mapDbFilterOptionToFilterOptionWithIds(
        id: String,
        eventId: String?,
        filterId: String?,
        name: String?
    ) = FilterOptionWithIds(
        eventId = eventId ?: "",
        filterId = filterId ?: "",
        filterOption = FilterOption(
            id = id,
            name = name ?: ""
        )
    )

    private fun Filter.toDbFilter(eventId: String?) = DbFilter(
        id = id,
        eventId = eventId,
        name = name
    )

    private fun FilterOption.toDbFilterOption(eventId: String?, filterId: String?) = DbFilterOption(
        id = id,
        eventId = eventId,
        filterId = filterId,
        name = name
    )
}
