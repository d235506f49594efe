/*
 * Decides whether the registration form should be shown, and builds its fields from the event
 * config and the saved registration values. The overload that takes baseUrl fetches the event
 * config. For a signed-in user it can refresh the user first and then reads the current user,
 * while a signed-out visitor is judged from the config alone. The no-argument overload applies the
 * signed-in rule to the config and user already held. getRegistrationForm merges the config's
 * fields with fetched values and maps each one to a text field.
 */
package com.ixroro.repositories.registration

import com.ixroro.models.config.EventConfig
import com.ixroro.models.registration.RegistrationField
import com.ixroro.models.registration.RegistrationFormFieldData
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.user.GetUserUseCase
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject

class GetRegistrationFormUseCase @Inject constructor(
    private val accountManager: AccountManager,
    private val registrationRepository: RegistrationRepository,
    private val fetchEventDataUseCase: FetchEventDataUseCase,
    private val getUserUseCase: GetUserUseCase,
    private val getEventConfigUseCase: GetEventConfigUseCase
) {

    fun checkShowRegistrationForm(baseUrl: String, fetchUser: Boolean): Single<CheckRegistrationResult> {
        // On the signed-in path, both the event and the user must require registration;
        // config.showRegistrationForm is not read here.
        return if (accountManager.isSignedIn()) {
            fetchEventDataUseCase.fetchEventConfig(baseUrl)
                .flatMap { config ->
                    if (fetchUser) {
                        // Emit the config once the current user has been fetched
                        getUserUseCase.fetchCurrentUser(baseUrl).toSingle { config }
                    } else {
                        Single.just(config)
                    }
                }.flatMap { config ->
                    getUserUseCase.getCurrentUser().map { user ->
                        Pair(config, user)
                    }
                }.map { (config, user) ->
                    val showRegistrationForm = config.registrationFields.isNotEmpty()
                    // Example: config.registrationRequired true with user.registrationRequired
                    // false gives NOT_REQUIRED, even when the config has fields.
                    val requireRegistrationForm = config.registrationRequired && user.registrationRequired
                    if (showRegistrationForm && requireRegistrationForm) {
                        CheckRegistrationResult.SHOW_REGISTRATION
                    } else {
                        CheckRegistrationResult.NOT_REQUIRED
                    }
                }

        } else {
            // On the signed-out path, when the form is enabled and has fields, a required
            // registration sends the visitor to authentication first (SHOW_AUTH); otherwise the
            // form is shown directly.
            fetchEventDataUseCase.fetchEventConfig(baseUrl)
                .map { config ->
                    val showRegistrationForm = config.showRegistrationForm && config.registrationFields.isNotEmpty()
                    if (showRegistrationForm) {
                        if (config.registrationRequired) {
                            CheckRegistrationResult.SHOW_AUTH
                        } else {
                            CheckRegistrationResult.SHOW_REGISTRATION
                        }

                    } else {
                        CheckRegistrationResult.NOT_REQUIRED
                    }
                }
        }
    }

    /**
     * Takes no base URL and does no sign-in check; zip emits only after both sources emit, and
     * errors if either errors.
     */
    fun checkShowRegistrationForm(): Single<CheckRegistrationResult> {
        return Singles.zip(
            getEventConfigUseCase.getEventConfigForCurrentEvent(),
            getUserUseCase.getCurrentUser()
        ).map { (config, user) ->
            val showRegistrationForm = config.registrationFields.isNotEmpty()
            val requireRegistrationForm = config.registrationRequired && user.registrationRequired
            if (showRegistrationForm && requireRegistrationForm) {
                CheckRegistrationResult.SHOW_REGISTRATION
            } else {
                CheckRegistrationResult.NOT_REQUIRED
            }
        }
    }

    fun getRegistrationForm(eventConfig: EventConfig): Single<List<RegistrationFormFieldData>> {
        // When the event does not require registration, nothing is fetched and the form is empty.
        if (eventConfig.registrationRequired) {
            return registrationRepository.fetchRegistrationValues().map { registrationValues ->
                val showIntro = eventConfig.registrationIntro.isNotBlank()
                val intro = RegistrationFormFieldData.RegistrationFormFieldTitleData(eventConfig.registrationIntro)
                // Required fields get an asterisk appended to their label, so "Company" becomes
                // "Company*".
                val fields = eventConfig.registrationFields.map { field ->
                    val name = if (field.required) {
                        "${field.name}*"
                    } else {
                        field.name
                    }
                    // Saved values are matched on their name against the field id; the first match
                    // wins, and a missing value becomes an empty string.
                    val value = registrationValues.firstOrNull { registrationValue ->
                        registrationValue.name == field.id
                    }?.value ?: ""
                    mapToFormField(field.copy(name = name, value = value))
                }

                // The intro title goes first, but only when the intro text has non-whitespace
                // content.
                if (showIntro) listOf(intro) + fields else fields
            }
        } else {
            return Single.just(emptyList())
        }
    }

    /**
     * Error and hint always start empty; the label passed in already carries any asterisk.
     */
    private fun mapToFormField(field: RegistrationField): RegistrationFormFieldData.RegistrationFormFieldTextData {
        return RegistrationFormFieldData.RegistrationFormFieldTextData(
            id = field.id,
            name = field.name,
            type = field.type,
            value = field.value,
            error = "",
            maxLength = field.maxLength,
            required = field.required,
            enabled = field.enabled,
            hint = ""
        )
    }

    /**
     * SHOW_AUTH is produced only on the signed-out path.
     */
    enum class CheckRegistrationResult {
        SHOW_AUTH, SHOW_REGISTRATION, NOT_REQUIRED
    }
}
