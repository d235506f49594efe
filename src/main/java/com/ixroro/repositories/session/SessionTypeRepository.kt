/*
 * Reads and writes the session types attached to sessions through SQLDelight queries, wrapping
 * each operation in an RxJava source that does its work only when subscribed. Query rows are
 * mapped into a private pairing of session id and type, then either flattened to a plain list or
 * grouped by session id. Observing registers a change listener and records it in
 * queriesWithListeners.
 */
package com.ixroro.repositories.session

import com.ixroro.models.session.SessionType
import com.ixroro.models.session.SessionTypeType
import com.ixroro.persistence.DbSessionType
import com.ixroro.persistence.SessionTypeQueries
import com.ixroro.persistence.listenToChanges
import com.ixroro.repositories.DisposableRepository
import com.squareup.sqldelight.Query
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

class SessionTypeRepository @Inject constructor(
  private val sessionTypeQueries: SessionTypeQueries
) : DisposableRepository {

  /**
   * Each subscription to observeSessionTypesForSessions appends one query and listener pair here.
   */
  override val queriesWithListeners = mutableListOf<Pair<Query<Any>, Query.Listener>>()

  override fun clearQueryListeners() {
    super.clearQueryListeners()
  }

  fun getSessionTypeForSession(sessionId: String): Single<List<SessionType>> {
    return Single.fromCallable {
      val types = sessionTypeQueries
        .getAllForSession(sessionId, ::dbSessionTypeToSessionType)
        .executeAsList()
      // Drops the session id, keeping the types in the order the query returns them.
      types.map { it.sessionType }
    }
  }

  fun observeSessionTypesForSessions(
    sessionIds: List<String>
  ): Observable<Map<String, List<SessionType>>> {
    return Observable.create { emitter ->

      val query = sessionTypeQueries
        .getAllForSessions(sessionIds, ::dbSessionTypeToSessionType)
      // Re-emit the grouped session types whenever the query results change
      queriesWithListeners.add(query to query.listenToChanges {
        emitter.onNext(
          query
            .executeAsList()
            .groupBy({ it.sessionId }, { it.sessionType })
        )
      })

      // The listener is added before this first read, so a change made after registration still
      // causes an emission. Rows (s1,A), (s1,B), (s2,C) group to {s1=[A,B], s2=[C]}; a requested
      // id with no rows has no key.
      val sessionTypes = query
        .executeAsList()
        .groupBy({ it.sessionId }, { it.sessionType })

      emitter.onNext(sessionTypes)
    }
  }

  fun saveSessionTypes(types: Map<String, List<SessionType>>): Completable {
    return Completable.fromCallable {
      // The transaction makes all inserts commit together.
      sessionTypeQueries.transaction {
        types.forEach { (sessionId, type) ->
          type.forEach {
            sessionTypeQueries.insert(it.toDbSessionType(sessionId))
          }
        }
      }
    }
  }

  fun deleteSessionTypesForSessions(sessionIds: List<String>): Completable {
    return Completable.fromCallable {
      sessionTypeQueries.deleteAllForSessions(sessionIds)
    }
  }

  /**
   * Null columns become empty strings, so a null type reaches toSessionTypeType as "".
   */
  private fun dbSessionTypeToSessionType(
    sessionId: String?,
    type: String?,
    value: String?
  ): SessionTypeWithId {
    return SessionTypeWithId(
      sessionId = sessionId ?: "",
      sessionType = SessionType(
        type = SessionTypeType.toSessionTypeType(type ?: ""),
        value = value ?: ""
      )
    )
  }

  private fun SessionType.toDbSessionType(sessionId: String): DbSessionType {
    return DbSessionType(
      sessionId = sessionId,
      type = type.type,
      value = value
    )
  }

  private data class SessionTypeWithId(
    val sessionId: String,
    val sessionType: SessionType
  )
}
