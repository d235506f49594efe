/*
 * Builds the display fields for a user detail screen from a BaseUser or a Person; both builders
 * share the private helpers for initials, name and details and differ only in the booth, which is
 * always empty for a BaseUser.
 */
package com.ixroro.repositories.user

import com.ixroro.models.user.BaseUser
import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.utils.extensions.getInitials

import javax.inject.Inject

class GetUserDetailDisplayDataUseCase @Inject constructor() {

    fun generateDisplayDataFromBaseUser(baseUser: BaseUser): UserDetailDisplayData {
        return UserDetailDisplayData(
            avatarUrl = baseUser.avatarUrl,
            userInitials = getUserInitials(baseUser),
            name = getName(baseUser),
            details = getDetails(baseUser),
            address = baseUser.location,
            booth = ""
        )
    }

    fun generateDisplayDataFromPerson(person: Person): UserDetailDisplayData {
        return UserDetailDisplayData(
            avatarUrl = person.avatarUrl,
            userInitials = getUserInitials(person),
            name = getName(person),
            details = getDetails(person),
            address = person.location,
            booth = getBooth(person)
        )
    }

    /**
     * Any non-blank avatar URL yields empty initials, so initials are filled in only when
     * avatarUrl is blank.
     */
    private fun getUserInitials(baseUser: BaseUser) =
        if (baseUser.avatarUrl.isNotBlank()) "" else baseUser.name.getInitials()

    /**
     * A name made only of spaces also falls back to the username.
     */
    private fun getName(baseUser: BaseUser) =
        if (baseUser.name.isNotBlank()) baseUser.name else baseUser.username

    private fun getDetails(baseUser: BaseUser): String {
        // The combined case is checked first: company "X" and position "Y" give "X, Y"; either one
        // alone is used as is; neither gives an empty string.
        return when {
            baseUser.position.isNotBlank() && baseUser.company.isNotBlank() ->
                "${baseUser.company}, ${baseUser.position}"
            baseUser.position.isNotBlank() -> baseUser.position
            baseUser.company.isNotBlank() -> baseUser.company
            else -> ""
        }
    }

    // Only exhibitors with a booth set get a booth label.
    private fun getBooth(person: Person): String {
        // Roles from every entry are merged into one set, so a single entry holding the exhibitor
        // role is enough.
        val roles = person.roles.flatMap { it.roles }.toSet()
        return if (roles.contains(UserType.Exhibitor.role) && person.booth.isNotBlank()) {
            "Booth: ${person.booth}"
        } else {
            ""
        }
    }
}
