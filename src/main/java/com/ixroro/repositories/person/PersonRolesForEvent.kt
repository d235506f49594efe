/*
 * Observes the roles the loaded person holds in one event, reusing the mapper's use case and
 * person id, and turns each emitted role set into a person copy.
 */
package com.ixroro.repositories.person

import com.ixroro.models.user.Person
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class PersonRolesForEvent(private val mapper: PersonForEventMapper,
                                   private val eventId: String)
    : Function<Person, ObservableSource<out Person>> {

    override fun apply(person: Person): ObservableSource<out Person> {
        val repository = mapper.useCase.personRoleRepository
        return repository.observeAllRolesForPersonForEvent(eventId, mapper.personId)
                .map(PersonWithRoles(person))
    }
}
