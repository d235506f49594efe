/*
 * Attaches session roles to a fixed list of people, as an RxJava mapping function. The incoming
 * roles are grouped by session and then by person. They are then folded into a per-person map from
 * session to role set. Each person is copied with the resulting list of SessionRoles.
 */
package com.ixroro.repositories.person

import com.ixroro.models.session.SessionRoles
import com.ixroro.models.user.Person
import com.ixroro.repositories.person.role.PersonRole
import io.reactivex.functions.Function

internal class PeopleWithSessionRoles(private val persons: List<Person>)
    : Function<List<PersonRole>, List<Person>> {

    override fun apply(roles: List<PersonRole>): List<Person> {
        val rolesPerSessionAndPerson: Map<String, Map<String, List<String>>>
        // person id -> (session id -> roles held in that session)
        val sessionRolesByPerson = mutableMapOf<String, MutableMap<String, GetPersonUseCase.MutableSessionRoles>>()
        val perSession = roles.groupBy { role -> role.sessionId }
        // Example: roles (s1,p1,host), (s1,p1,host) and (s2,p1,guest) give s1 -> p1 -> [host,
        // host] and s2 -> p1 -> [guest]; the duplicate is still present at this point.
        rolesPerSessionAndPerson = perSession
                .mapValues { (_, rolesForSession) ->
                    rolesForSession.groupBy { role -> role.personId }
                            .mapValues { (_, roles) ->
                                roles.map { role -> role.role }
                            }
                }
        rolesPerSessionAndPerson.forEach { (sessionId, rolesPerPerson) ->
            rolesPerPerson.forEach { (personId, roles) ->
                val rolesSet = roles.toSet()
                val rolesPerSession = sessionRolesByPerson.getOrPut(personId) { mutableMapOf() }
                val sessionRoles = rolesPerSession.getOrPut(sessionId) {
                                         GetPersonUseCase.MutableSessionRoles(sessionId, mutableSetOf())
                                     }
                // Adding into a set collapses repeated roles, so p1 ends with {host} in s1 and
                // {guest} in s2.
                sessionRoles.roles.addAll(rolesSet)
            }
        }
        // People with no roles get an empty list, and roles whose person id matches no one in the
        // list are dropped.
        return persons.map {
            it.copy(roles = sessionRolesByPerson[it.id]?.map { (_, r) ->
                                              SessionRoles(r.sessionId, r.roles)
                                          }
                                        ?: listOf())
        }
    }
}
