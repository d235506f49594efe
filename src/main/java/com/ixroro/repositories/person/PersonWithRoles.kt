/*
 * Copies the person with its roles replaced by a single SessionRoles entry holding every given
 * role.
 */
package com.ixroro.repositories.person

import com.ixroro.models.session.SessionRoles
import com.ixroro.models.user.Person
import io.reactivex.functions.Function

internal class PersonWithRoles(private val person: Person) : Function<Set<String>, Person> {

    override fun apply(roles: Set<String>): Person =
            person.copy(roles = listOf(SessionRoles("", roles)))
}
