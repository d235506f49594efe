/*
 * Rows of the registration form: a title row that is never edited, and a text row that counts as
 * edited once currentValue differs from value.
 */
package com.ixroro.models.registration

/**
 * A row of the registration form.
 */
sealed class RegistrationFormFieldData {
    abstract val isEdited: Boolean

    data class RegistrationFormFieldTitleData(val text: String) : RegistrationFormFieldData() {
        override val isEdited: Boolean get() = false
    }

    /**
     * value is the stored answer and currentValue what the user has typed; a blank error means none.
     */
    data class RegistrationFormFieldTextData(
        val id: String,
        val name: String,
        val type: RegistrationFieldType,
        val value: String,
        val error: String,
        val maxLength: Int,
        val required: Boolean,
        val enabled: Boolean,
        val hint: String,
        var currentValue: String = value,
    ) : RegistrationFormFieldData() {
        /**
         * Compares by content, so typing a change and then undoing it makes the row unedited
         * again.
         */
        override val isEdited: Boolean get() = currentValue != value
    }
}
