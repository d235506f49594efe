/*
 * Starts the per-event person lookup: it loads the fixed person and passes it to
 * PersonRolesForEvent, which adds that person's roles for the given event.
 */
package com.ixroro.repositories.person

import com.ixroro.models.user.Person
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class PersonForEventMapper(val useCase: GetPersonUseCase,
                                    val personId: String)
    : Function<String, ObservableSource<out Person>> {

    override fun apply(eventId: String): ObservableSource<out Person> {
        // A blank event id yields an error stream instead of a lookup.
        return if (eventId.isNotBlank()) {
            useCase.personRepository.getPerson(personId)
                    .flatMapObservable(PersonRolesForEvent(this, eventId))
        } else Observable.error(Exception("No current event for get people"))
    }
}
