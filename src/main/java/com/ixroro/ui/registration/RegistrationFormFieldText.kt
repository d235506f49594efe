/*
 * Binds one text field of the form and sends every edit back as the same field object with its
 * currentValue updated. A single text watcher is set per holder and always follows the data bound
 * last.
 */
package com.ixroro.ui.registration

import android.text.InputFilter
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixroro.R
import com.ixroro.models.registration.RegistrationFormFieldData
import com.ixroro.utils.extensions.setTextIfChanged

/**
 * A text field of the form; typing writes the bound field's currentValue.
 */
class RegistrationFormFieldText(
    rootView: View,
    private val fieldChanged: (RegistrationFormFieldData) -> Unit
) : RecyclerView.ViewHolder(rootView) {

    /**
     * Null until the first bind, so text changes before then are ignored.
     */
    private var data: RegistrationFormFieldData.RegistrationFormFieldTextData? = null

    init {
        itemView.findViewById<EditText>(R.id.input_registration_field).doAfterTextChanged { text ->
            data?.let {
                // Writes into the bound object itself; null text becomes an empty string.
                it.currentValue = text?.toString().orEmpty()
                fieldChanged(it)
            }
        }
    }

    fun bindData(data: RegistrationFormFieldData.RegistrationFormFieldTextData) {
        // Set first, so the text set below is written to this field and not to the previous one.
        this.data = data
        itemView.findViewById<TextInputLayout>(R.id.container_registration_field).apply {
            hint = data.name
            placeholderText = data.hint
            // A blank error becomes null, which clears the error shown.
            error = data.error.takeIf { it.isNotBlank() }
            isEnabled = data.enabled
        }
        itemView.findViewById<EditText>(R.id.input_registration_field).apply {
            // Filters are replaced on every bind, so a recycled row drops the previous field's
            // limit: maxLength 50 caps input at 50 characters, and 0 or less sets no limit.
            filters = if (data.maxLength > 0) arrayOf<InputFilter>(InputFilter.LengthFilter(data.maxLength)) else arrayOf()
            setTextIfChanged(data.currentValue)
        }
    }
}
