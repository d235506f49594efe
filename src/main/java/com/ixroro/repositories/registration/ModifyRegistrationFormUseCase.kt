package com.ixroro.repositories.registration

import com.ixroro.models.registration.RegistrationFieldType
import com.ixroro.models.registration.RegistrationFormFieldData
import com.ixroro.utils.extensions.isEmail
import io.reactivex.Completable
import javax.inject.Inject

/**
 * A use case for modifying the current values of registration form fields:
 *
 * - Validating the current values of all the registration form fields.
 * - Saving the values of the form fields as a json string.
 */
class ModifyRegistrationFormUseCase @Inject constructor(
    private val registrationRepository: RegistrationRepository
) {

    /**
     * Validate whether the registration form fields are ready to be saved or whether the user needs
     * to correct the provided values.
     *
     * @return A [Pair] of whether the form is ready to be saved and the updated
     * [RegistrationFormFieldData] list.
     */
    fun validateForm(formFields: List<RegistrationFormFieldData>): Pair<Boolean, List<RegistrationFormFieldData>> {
        // Starts valid; only a failing text field clears it, so an empty list or one with no text
        // fields is valid.
        var isValid = true
        val registrationData = formFields.map { data ->
            if (data is RegistrationFormFieldData.RegistrationFormFieldTextData) {
                when {
                    // The required check runs before the email check, so a blank required email
                    // field reports the required error, not the email one.
                    data.required && data.currentValue.isBlank() -> {
                        isValid = false
                        // Copies only when the error text changes; otherwise the same instance is
                        // returned.
                        if (data.error != "This field is required") {
                            data.copy(error = "This field is required")
                        } else data
                    }
                    // Non-email text fields always pass here, and any earlier error is cleared.
                    data.type != RegistrationFieldType.EMAIL || data.currentValue.isEmail -> {
                        if (data.error.isNotBlank()) data.copy(error = "") else data
                    }
                    else -> {
                        isValid = false
                        if (data.error != "Incorrect email address") {
                            data.copy(error = "Incorrect email address")
                        } else data
                    }
                }
            } else data
        }

        return isValid to registrationData
    }

    /**
     * Saves the current registration form values if any of them has been edited.
     *
     * Callers are expected to also validate [formFields] using [validateForm].
     */
    fun saveRegistrationForm(formFields: List<RegistrationFormFieldData>): Completable {
        // One edited field is enough; an empty list counts as unedited and completes without a
        // network call.
        val hasBeenEdited: Boolean = formFields.fold(false) { edited, field -> edited || field.isEdited }
        return if (hasBeenEdited) {
            // The body carries every text field, not only the edited ones.
            convertRegistrationFormToBody(formFields)
                .let { body -> registrationRepository.saveRegistrationValues(body) }
        } else Completable.complete()
    }

    /**
     * Turns the values of the [formFields] into: `{"field_id": "value"...}`.
     */
    private fun convertRegistrationFormToBody(formFields: List<RegistrationFormFieldData>): String {
        // Non-text fields are dropped and an empty list gives "{}". Backslashes are escaped before
        // quotes so the added backslashes aren't doubled: a value x"y becomes "x\"y".
        return formFields
            .filterIsInstance<RegistrationFormFieldData.RegistrationFormFieldTextData>()
            .joinToString(",", "{", "}") { formField -> "\"${formField.id}\":\"${formField.currentValue.escapeJson()}\"" }
    }

    /**
     * Escapes characters that would otherwise break the json string literal.
     */
    private fun String.escapeJson(): String =
        replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
}
