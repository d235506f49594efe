/*
 * Keeps an event's sessions in the local SQLDelight store in step with the remote sessions API and
 * reads them back. fetchSessions maps the network result to Session objects, clears the event's
 * stored sessions and their child rows, then writes the new session rows and person roles. Session
 * types, custom fields, filters and files are written and deleted through the injected
 * repositories, keyed by session id. Reads rebuild a Session from the session table alone, so its
 * list fields come back empty. Each observer registers a query listener in queriesWithListeners.
 */
package com.ixroro.repositories.session

import com.ixroro.models.File
import com.ixroro.models.session.CustomField
import com.ixroro.models.session.Session
import com.ixroro.models.session.SessionFilterType
import com.ixroro.models.session.SessionType
import com.ixroro.models.session.SessionTypeFilter
import com.ixroro.models.session.SessionTypeType
import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.network.schedule.NetworkCustomField
import com.ixroro.network.schedule.NetworkFile
import com.ixroro.network.schedule.NetworkSession
import com.ixroro.network.schedule.SessionsApi
import com.ixroro.persistence.DbSession
import com.ixroro.persistence.SessionQueries
import com.ixroro.persistence.listenToChanges
import com.ixroro.repositories.DisposableRepository
import com.ixroro.repositories.person.role.PersonRole
import com.ixroro.repositories.person.role.PersonRoleRepository
import com.ixroro.repositories.utils.toPerson
import com.ixroro.utils.extensions.secondsToMillis
import com.squareup.sqldelight.Query

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import javax.inject.Inject

class SessionsRepository @Inject constructor(
    private val sessionsApi: SessionsApi,
    private val sessionQueries: SessionQueries,
    private val customFieldRepository: CustomFieldRepository,
    private val fileRepository: FileRepository,
    private val personRoleRepository: PersonRoleRepository,
    private val sessionFilterRepository: SessionFilterRepository,
    private val sessionTypeRepository: SessionTypeRepository
) : DisposableRepository {

    /**
     * Each observeSessionsForEvent subscription appends its query and listener here. This class
     * never removes entries, so the owner of the DisposableRepository must clear them.
     */
    override val queriesWithListeners = mutableListOf<Pair<Query<Any>, Query.Listener>>()

    /**
     * The API result is mapped to Session objects first. Everything after that forms one
     * Completable, which deletes the old data and then saves the new data.
     */
    fun fetchSessions(eventId: String): Completable = sessionsApi.fetchSessions()
        .map { it.result.map(::toSession) }
            .flatMapCompletable { sessions ->
                val personRoles = sessions.flatMap {
                    // Each session contributes one PersonRole per person in each of its five
                    // lists, tagged with that list's role. For example, a session with 2 speakers
                    // and 1 sponsor yields 3 roles. Person roles are only saved here;
                    // deleteSessionsForEvent does not clear them.
                    it.artists.toPersonRoles(eventId, it.id, UserType.Artist.role) +
                            it.exhibitors.toPersonRoles(eventId, it.id, UserType.Exhibitor.role) +
                            it.moderators.toPersonRoles(eventId, it.id, UserType.Moderator.role) +
                            it.speakers.toPersonRoles(eventId, it.id, UserType.Speaker.role) +
                            it.sponsors.toPersonRoles(eventId, it.id, UserType.Sponsor.role)
                }

                // Building this Completable does not touch the database, because its work sits
                // inside Single.fromCallable and runs only when andThen subscribes.
                val deleteCompletable = deleteSessionsForEvent(eventId)
                // Both save Completables are created now, but no work happens until they are
                // subscribed after the delete completes.
                val completables = arrayOf(
                    saveSessionsForEvent(eventId, sessions.associateBy { it.id }),
                    personRoleRepository.savePersonRoles(personRoles)
                )

                // andThen makes the delete finish before any insert starts; reversing the order
                // would wipe the fresh rows. mergeArray runs both saves concurrently and fails if
                // either one fails.
                deleteCompletable.andThen(Completable.mergeArray(*completables))
            }

    /**
     * Builds one row per person, linking the event, the session, the person's id and the role
     * string.
     */
    private fun List<Person>.toPersonRoles(eventId: String, sessionId: String, role: String): List<PersonRole> =
        map { PersonRole(eventId, sessionId, it.id, role) }

    /**
     * The query runs on subscription, not when the method is called. associateBy keeps the last
     * session for a repeated id, and no rows yield an empty map.
     */
    fun getSessionsForEvent(eventId: String): Single<Map<String, Session>> =
        Single.fromCallable {
            sessionQueries
                .getAllForEvent(
                    eventId,
                    ::dbSessionToSession
                )
                .executeAsList()
                .associateBy { it.id }
        }

    /**
     * The Observable never completes on its own. It emits the current map and then a new map on
     * every table change until the listener is removed.
     */
    fun observeSessionsForEvent(eventId: String): Observable<Map<String, Session>> =
        Observable.create { emitter ->
            val query = sessionQueries.getAllForEvent(eventId, ::dbSessionToSession)
            // Re-emit the sessions whenever the underlying table changes
            queriesWithListeners += query to query.listenToChanges {
                // Each change notification re-runs the whole query and emits a complete new map,
                // not a diff.
                emitter.onNext(query.executeAsList().associateBy { session -> session.id })
            }
            // The listener is registered before this first read, so a change that lands between
            // the two still produces an emission.
            emitter.onNext(query.executeAsList().associateBy { it.id })
        }

    fun getSession(sessionId: String): Single<Session> =
        Single.fromCallable {
            // executeAsOne throws when zero rows or more than one row match, and
            // Single.fromCallable turns that into onError.
            sessionQueries.getSession(sessionId, ::dbSessionToSession).executeAsOne()
        }

    fun getSessions(sessionIds: List<String>): Single<List<Session>> =
        Single.fromCallable {
            // Results follow the query's ordering, not the order of sessionIds. Ids with no stored
            // row are simply missing from the list.
            sessionQueries.getSessions(sessionIds, ::dbSessionToSession).executeAsList()
        }

    fun saveSessionsForEvent(eventId: String, sessions: Map<String, Session>): Completable =
        Completable.fromCallable {
            // The transaction wraps all the inserts together. insertOrReplace lets a session id
            // that is saved again overwrite its earlier row.
            sessionQueries.transaction {
                sessions.values.forEach { sessionQueries.insertOrReplace(it.toDbSession(eventId)) }
            }
        }.andThen(
            Completable.mergeArray(
                sessionTypeRepository.saveSessionTypes(sessions.mapValues { it.value.eventTypes + it.value.eventSubtypes }),
                customFieldRepository
                    .saveCustomFields(eventId, sessions.mapValues { it.value.customFields }),
                sessionFilterRepository.saveSessionFilters(sessions.mapValues {
                    // The four filter lists are concatenated into one list per session id, the
                    // same way types and subtypes are combined for saveSessionTypes.
                    it.value.audienceFilters + it.value.companyFilters + it.value.geoAreaFilters + it.value.subjectFilters
                }),
                fileRepository.saveFiles(sessions.mapValues { it.value.files })
            )
        )

    fun deleteSessionsForEvent(eventId: String): Completable =
        Single.fromCallable {
            // The ids are read before the delete because child rows are keyed by session id. Once
            // deleteAllForEvent runs, those ids can no longer be looked up to clean the other
            // tables.
            val sessionIds = sessionQueries.getAllIdsForEvent(eventId).executeAsList()
            sessionQueries.deleteAllForEvent(eventId)
            sessionIds
        }.flatMapCompletable { sessionIds ->
            Completable.mergeArray(
                sessionTypeRepository.deleteSessionTypesForSessions(sessionIds),
                customFieldRepository.deleteCustomFieldsForSessions(sessionIds),
                sessionFilterRepository.deleteSessionFiltersForSessions(sessionIds),
                fileRepository.deleteFilesForSessions(sessionIds)
            )
        }

    /**
     * Serves as the row mapper for the session queries, so its parameters must stay in the query's
     * column order. Null columns become "", 0, 0L or false. Every list field is empty, colorString
     * is empty, and the unnamed flag is false, because the session table does not hold these
     * values.
     */
    internal fun dbSessionToSession(
        eventId: String?,
        id: String,
        sortType: Int?,
        name: String?,
        venue: String?,
        address: String?,
        description: String?,
        availableSeats: Int?,
        rsvpUrl: String?,
        startTime: Long?,
        endTime: Long?,
        sortDate: String?,
        mediaUrl: String?,
        videoStreamUrl: String?,
        latitude: String?,
        longitude: String?,
        shortLink: String?,
        seatStatus: String?,
        seatsTitle: String?,
        isPinned: Boolean?
    ) = Session(
        id = id,
        eventTypes = emptyList(),
        eventTypeSort = sortType ?: 0,
        eventSubtypes = emptyList(),
        name = name ?: "",
        venue = venue ?: "",
        address = address ?: "",
        description = description ?: "",
        artists = emptyList(),
        speakers = emptyList(),
        moderators = emptyList(),
        exhibitors = emptyList(),
        sponsors = emptyList(),
        availableSeats = availableSeats ?: 0,
        companyFilters = emptyList(),
        audienceFilters = emptyList(),
        subjectFilters = emptyList(),
        geoAreaFilters = emptyList(),
        rsvpUrl = rsvpUrl ?: "",
        startTime = startTime ?: 0L,
        endTime = endTime ?: 0L,
        sortDate = sortDate ?: "",
        mediaUrl = mediaUrl ?: "",
        videoStreamUrl = videoStreamUrl ?: "",
        latitude = latitude ?: "",
        longitude = longitude ?: "",
        shortLink = shortLink ?: "",
        customFields = emptyList(),
        seatStatus = seatStatus ?: "",
        seatsTitle = seatsTitle ?: "",
        files = emptyList(),
        colorString = "",
        false,
        isPinned = isPinned ?: false
    )

    /**
     * Type and filter strings are wrapped with a category enum so that types and subtypes, and the
     * four filter kinds, can each share one list. A missing start or end becomes 0 before
     * secondsToMillis is applied. Missing lists become empty lists.
     */
    private fun toSession(networkSession: NetworkSession): Session = Session(
        id = networkSession.id,
        eventTypes = networkSession.eventType?.map { SessionType(SessionTypeType.TYPE, it) }.orEmpty(),
        eventTypeSort = networkSession.eventTypeSort,
        eventSubtypes = networkSession.eventSubtype?.map { SessionType(SessionTypeType.SUBTYPE, it) }.orEmpty(),
        name = networkSession.name.orEmpty(),
        venue = networkSession.venue.orEmpty(),
        address = networkSession.address.orEmpty(),
        description = networkSession.description.orEmpty(),
        artists = networkSession.artists?.map { it.toPerson() }.orEmpty(),
        speakers = networkSession.speakers?.map { it.toPerson() }.orEmpty(),
        moderators = networkSession.moderators?.map { it.toPerson() }.orEmpty(),
        exhibitors = networkSession.exhibitors?.map { it.toPerson() }.orEmpty(),
        sponsors = networkSession.sponsors?.map { it.toPerson() }.orEmpty(),
        availableSeats = networkSession.seats,
        companyFilters = networkSession.company?.map { SessionTypeFilter(SessionFilterType.COMPANY, it) }.orEmpty(),
        audienceFilters = networkSession.audience?.map { SessionTypeFilter(SessionFilterType.AUDIENCE, it) }.orEmpty(),
        subjectFilters = networkSession.subject?.map { SessionTypeFilter(SessionFilterType.SUBJECT, it) }.orEmpty(),
        geoAreaFilters = networkSession.geoArea?.map { SessionTypeFilter(SessionFilterType.GEO_AREA, it) }.orEmpty(),
        rsvpUrl = networkSession.rsvpUrl.orEmpty(),
        startTime = (networkSession.start ?: 0L).secondsToMillis(),
        endTime = (networkSession.end ?: 0L).secondsToMillis(),
        sortDate = networkSession.startDateGroup,
        mediaUrl = networkSession.mediaUrl.orEmpty(),
        videoStreamUrl = networkSession.videoStream.orEmpty(),
        latitude = networkSession.lat.orEmpty(),
        longitude = networkSession.lon.orEmpty(),
        shortLink = networkSession.shortLink.orEmpty(),
        customFields = networkSession.customFields?.map(::toCustomField).orEmpty(),
        seatStatus = networkSession.seatsStatus.orEmpty(),
        seatsTitle = networkSession.seatsTitle.orEmpty(),
        files = networkSession.files?.map(::toFile).orEmpty(),
        colorString = networkSession.colorString,
        false,
        isPinned = networkSession.pinned
    )

    /**
     * Only the scalar fields are stored, passed by position, so their order must match DbSession's
     * parameters. The eventId is supplied by the caller, and the lists and colorString are not
     * written here.
     */
    internal fun Session.toDbSession(eventId: String): DbSession =
        DbSession(
            eventId,
            id,
            eventTypeSort,
            name,
            venue,
            address,
            description,
            availableSeats,
            rsvpUrl,
            startTime,
            endTime,
            sortDate,
            mediaUrl,
            videoStreamUrl,
            latitude,
            longitude,
            shortLink,
            seatStatus,
            seatsTitle,
            isPinned
        )

    /**
     * Copies path and name without changing them.
     */
    private fun toFile(networkFile: NetworkFile): File = File(
        path = networkFile.path,
        name = networkFile.name
    )

    /**
     * A null field name or value is stored as an empty string.
     */
    private fun toCustomField(networkCustomField: NetworkCustomField): CustomField = CustomField(
        name = networkCustomField.field.orEmpty(),
        value = networkCustomField.value.orEmpty()
    )
}
