package com.ixroro.repositories.session

import com.ixroro.models.user.Person
import com.ixroro.repositories.person.GetPersonUseCase

import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Get a Single that fetches the people whose IDs are the keys of the roles map for this session
 */
class PeopleForRolesMapper(
    private val getPersonUseCase: GetPersonUseCase,
    private val sessionId: String
) : Function<Map<String, Set<String>>, SingleSource<out List<Person>>> {
    override fun apply(roles: Map<String, Set<String>>): SingleSource<out List<Person>> {
        // Only the map keys, the person IDs, are passed on; the role sets in the values are
        // dropped here.
        return getPersonUseCase.getPeopleForSession(sessionId, roles.keys.toList())
    }
}
