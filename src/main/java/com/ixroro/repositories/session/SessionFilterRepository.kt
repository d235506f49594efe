/*
 * Reads, writes and deletes the filters attached to sessions through the SessionFilterQueries
 * database queries, wrapping each call in an RxJava type so that nothing runs until it is
 * subscribed. Reads map each row into a private SessionFilterWithId pair, then either drop the id
 * or group by it. Writes turn each SessionTypeFilter back into a DbSessionFilter row.
 */
package com.ixroro.repositories.session

import com.ixroro.models.session.SessionFilterType
import com.ixroro.models.session.SessionTypeFilter
import com.ixroro.persistence.DbSessionFilter
import com.ixroro.persistence.SessionFilterQueries
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class SessionFilterRepository @Inject constructor(
        private val sessionFilterQueries: SessionFilterQueries
) {
    fun getSessionFilterForSession(sessionId: String): Single<List<SessionTypeFilter>> =
            Single.fromCallable {
                sessionFilterQueries.getAllForSession(
                        sessionId, this::dbSessionFilterToSessionTypeFilter
                )
                        .executeAsList()
                        .map { it.sessionFilter }
            }

    /**
     * Sessions with no stored rows are absent from the map; rows (a,f1),(b,f2),(a,f3) give
     * {a=[f1,f3], b=[f2]}, keeping row order within each list.
     */
    fun getSessionFiltersForSessions(sessionIds: List<String>): Single<Map<String, List<SessionTypeFilter>>> =
            Single.fromCallable {
                sessionFilterQueries.getAllForSessions(
                        sessionIds, this::dbSessionFilterToSessionTypeFilter
                )
                        .executeAsList()
                        .groupBy({ it.sessionId }, { it.sessionFilter })
            }

    fun saveSessionFilters(filters: Map<String, List<SessionTypeFilter>>): Completable =
            Completable.fromCallable {
                // All inserts share one transaction, and noEnclosing = false lets it join a
                // transaction that is already open.
                sessionFilterQueries.transaction(noEnclosing = false) {
                    filters.forEach { (sessionId, sessionFilterList) ->
                        sessionFilterList.forEach {
                            // Each filter becomes its own row, and rows already stored for the
                            // session are left in place.
                            sessionFilterQueries.insert(toDbSessionFilter(it, sessionId))
                        }
                    }
                }
            }

    fun deleteSessionFiltersForSessions(sessionIds: List<String>): Completable =
            Completable.fromCallable { sessionFilterQueries.deleteAllForSessions(sessionIds) }

    /**
     * Row mapper passed to both read queries; null columns become empty strings before the filter
     * type is looked up from its stored name.
     */
    private fun dbSessionFilterToSessionTypeFilter(
            sessionId: String?,
            type: String?,
            value: String?
    ): SessionFilterWithId =
            SessionFilterWithId(
                    sessionId ?: "",
                    SessionTypeFilter(SessionFilterType.toSessionFilterType(type ?: ""), value ?: "")
            )

    private fun toDbSessionFilter(
            sessionTypeFilter: SessionTypeFilter,
            sessionId: String
    ): DbSessionFilter =
            DbSessionFilter(sessionId, sessionTypeFilter.type.type, sessionTypeFilter.value)

    /**
     * Keeps each row's session id beside its filter so that the bulk read can group by it.
     */
    private data class SessionFilterWithId(
            val sessionId: String,
            val sessionFilter: SessionTypeFilter
    )
}
