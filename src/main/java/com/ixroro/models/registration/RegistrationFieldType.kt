/*
 * Maps a registration field's type string to TEXT or EMAIL; value is the string that getFromValue
 * matches.
 */
package com.ixroro.models.registration

enum class RegistrationFieldType(val value: String) {
    TEXT("text"),
    EMAIL("email");

    companion object {
        /**
         * A blank or unknown value gives TEXT.
         */
        fun getFromValue(value: String): RegistrationFieldType =
            values().firstOrNull { it.value == value } ?: TEXT
    }
}
