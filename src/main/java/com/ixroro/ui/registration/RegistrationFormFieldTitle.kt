/*
 * Binds a registration form title row: its text goes into the title TextView, which is hidden when
 * blank.
 */
package com.ixroro.ui.registration

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixroro.R
import com.ixroro.models.registration.RegistrationFormFieldData

class RegistrationFormFieldTitle(rootView: View) : RecyclerView.ViewHolder(rootView) {
    fun bindData(data: RegistrationFormFieldData.RegistrationFormFieldTitleData) {
        itemView.findViewById<TextView>(R.id.text_registration_form_title).apply {
            text = data.text

            // Whitespace-only text counts as blank; GONE, unlike INVISIBLE, leaves no empty gap.
            visibility = if (data.text.isNotBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
