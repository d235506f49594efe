/*
 * Kinds of row in the user list: a sponsor header with an optional title, or a row built around a
 * Person.
 */
package com.ixroro.ui.user.list

import com.ixroro.models.user.Person

sealed class UserListItemData {
    data class SponsorHeaderItemData (
        val header: String?
    ) : UserListItemData()

    data class AttendeeItemData (
        val person: Person
    ) : UserListItemData()

    data class UserItemData (
        val person: Person
    ) : UserListItemData()
}
