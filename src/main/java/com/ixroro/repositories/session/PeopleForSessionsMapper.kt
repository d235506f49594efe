package com.ixroro.repositories.session

import com.ixroro.models.user.Person
import com.ixroro.repositories.person.GetPersonUseCase
import com.ixroro.repositories.person.role.PersonRole

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Get an Observable that fetches all the people who have had any of the types of [PersonRole] on at least
 * one of these sessions
 */
class PeopleForSessionsMapper(
    private val getPersonUseCase: GetPersonUseCase,
    private val sessions: Map<String, *>
) : Function<List<PersonRole>, ObservableSource<out List<Person>>> {
    override fun apply(roles: List<PersonRole>): ObservableSource<out List<Person>> {
        // Person IDs are de-duplicated through a set, so someone with roles on several sessions is
        // requested once; only the session map keys are used.
        return getPersonUseCase.getPeopleForSessions(
            sessions.keys.toList(),
            roles.map { it.personId }.toSet().toList()
        ).toObservable()
    }

}
