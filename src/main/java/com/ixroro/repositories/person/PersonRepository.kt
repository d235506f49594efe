/*
 * Syncs people between the user API and the local person table and keeps their event roles in
 * step. A fetch pulls users for one role with a field list chosen by user type. It saves a
 * PersonRole row for each person, or for each attendee session, through PersonRoleRepository. It
 * then converts the users to Person models and writes them locally. Reads, updates and deletes
 * wrap PersonQueries calls in lazy Rx sources, so no query runs until something subscribes.
 */
package com.ixroro.repositories.person

import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.network.user.RoleResponse
import com.ixroro.network.user.UserApi
import com.ixroro.persistence.PersonQueries
import com.ixroro.repositories.person.role.MAX_SQL_PARAMETERS
import com.ixroro.repositories.person.role.PersonRole
import com.ixroro.repositories.person.role.PersonRoleRepository
import com.ixroro.repositories.utils.dbPersonToPerson
import com.ixroro.repositories.utils.toDbPerson
import com.ixroro.repositories.utils.toPerson
import com.ixroro.utils.extensions.toLongValue
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

class PersonRepository @Inject constructor(private val userApi: UserApi,
                                           internal val personQueries: PersonQueries,
                                           private val personRoleRepository: PersonRoleRepository) {

    companion object {
        /**
         * The attendee field list is the base list plus sessions, privacy_mode and lastactive. The
         * sessions value is what savePeopleForRolesForEvent turns into one role row per session.
         */
        private const val ATTENDEE_QUERY_FIELDS =
                "id,level,username,name,first_name,last_name,email,company,position,location,about,url,avatar,booth," +
                        "twitter_uid,fb_uid,li_uid,fsq_uid,joined," +
                        "role,video_stream,socialurls,shortlink,sessions,privacy_mode,lastactive"

        private const val BASE_USER_QUERY_FIELDS =
                "id,level,username,name,first_name,last_name,email,company,position,location,about,url,avatar,booth," +
                        "twitter_uid,fb_uid,li_uid,fsq_uid,joined," +
                        "role,video_stream,socialurls,shortlink"
    }

    /**
     * The roles are saved before the people are written. If savePersonRoles fails, the Single
     * errors and no person rows are stored. toSingle re-emits the original response so the later
     * steps can map it.
     */
    fun fetchPeopleForRoleForEvent(eventId: String, userType: UserType): Single<List<Person>> {
        return userApi.fetchUsersForRole(role = userType.role, fields = getQueryFieldsForUserType(userType))
                .flatMap { response ->
                    savePeopleForRolesForEvent(eventId, response, userType).toSingle { response }
                }
                .map { response ->
                    response.result.map { it.toPerson() }
                }
                .flatMap { people ->
                    Single.fromCallable {
                        // All inserts run inside one transaction, so one batch of people is
                        // written together.
                        personQueries.transaction {
                            people.forEach {
                                personQueries.insertOrReplacePerson(it.toDbPerson())
                            }
                        }
                        people
                    }
                }
    }

    fun getAllPeople(): Single<List<Person>> {
        return Single.fromCallable {
            personQueries.getAll(::dbPersonToPerson).executeAsList()
        }
    }

    fun getPerson(id: String): Single<Person> {
        return Single.fromCallable {
            // executeAsOne makes the Single error when no row matches the id, instead of emitting
            // null.
            personQueries.get(id, ::dbPersonToPerson).executeAsOne()
        }
    }

    fun getPeopleForIds(ids: List<String>): Single<List<Person>> {
        // Large id lists are queried in chunks of 980
        return if (ids.size > MAX_SQL_PARAMETERS) {
            // The ids are split into chunks of at most MAX_SQL_PARAMETERS, so each query stays
            // under the parameter limit. If that limit is 980, 2000 ids become queries of 980, 980
            // and 40. toList then flatten merges the chunk results into one list.
            Observable.fromIterable(ids.chunked(MAX_SQL_PARAMETERS))
                    .flatMapSingle { idChunk ->
                        Single.fromCallable {
                            personQueries.getAllForIds(idChunk, ::dbPersonToPerson).executeAsList()
                        }
                    }
                    .toList()
                    .map { it.flatten() }
        } else {
            Single.fromCallable { personQueries.getAllForIds(ids, ::dbPersonToPerson).executeAsList() }
        }
    }

    fun updatePerson(update: PersonUpdate): Completable {
        return Completable.fromCallable {
            with(update) {
                // The arguments are positional and must match the query's column order. The id
                // comes last and selects the row. A null customOrder is passed through as null.
                personQueries.update(username, name, firstName, lastName, email,
                        company, position, level, location, booth, about, url, avatarUrl,
                        facebookUrl, twitterUrl, linkedinUrl, instagramUrl, snapchatUrl, shortLink,
                        videoStreamUrl, isPrivate.toLongValue(), customOrder?.toLong(), id)
            }
        }
    }

    fun deletePeople(ids: List<String>): Completable {
        // Large id lists are deleted in chunks of 980
        return if (ids.size > MAX_SQL_PARAMETERS) {
            // Each chunk runs as its own delete, and these are not wrapped in a transaction. If
            // one chunk fails, the Completable errors, and chunks already deleted stay deleted.
            Observable.fromIterable(ids.chunked(MAX_SQL_PARAMETERS))
                    .flatMapCompletable { chunkedIds ->
                        Completable.fromCallable {
                            personQueries.deletePersons(chunkedIds)
                        }
                    }
        } else {
            Completable.fromCallable {
                personQueries.deletePersons(ids)
            }
        }
    }

    private fun savePeopleForRolesForEvent(eventId: String, response: RoleResponse, userType: UserType): Completable {
        return if (userType == UserType.Attendee) {
            val personRoles = response.result.flatMap { networkPerson ->
                val personId = networkPerson.id
                // Attendees get one role per session they attend. An attendee whose sessions list
                // is empty gets no role row at all.
                networkPerson.sessions.map { sessionId ->
                    PersonRole(eventId, sessionId, personId ?: "", userType.role)
                }
            }
            personRoleRepository.savePersonRoles(personRoles)
        } else {
            val personRoles = response.result.map { networkPerson ->
                val personId = networkPerson.id
                // Other user types get exactly one role per person, with an empty session id. A
                // missing person id is stored as an empty string in both branches.
                PersonRole(eventId, "", personId ?: "", userType.role)
            }
            personRoleRepository.savePersonRoles(personRoles)
        }
    }

    private fun getQueryFieldsForUserType(userType: UserType): String {
        return when (userType) {
            is UserType.Attendee -> ATTENDEE_QUERY_FIELDS
            else -> BASE_USER_QUERY_FIELDS
        }

    }
}
