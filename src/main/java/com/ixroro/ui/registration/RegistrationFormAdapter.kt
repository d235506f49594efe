/*
 * Renders the form as two kinds of row: title rows, and text-field rows that report edits through
 * fieldChanged. setData swaps in the whole list and redraws every row.
 */
package com.ixroro.ui.registration

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R
import com.ixroro.models.registration.RegistrationFormFieldData
import com.ixroro.utils.extensions.inflate

/**
 * Title rows and text fields of the registration form.
 */
class RegistrationFormAdapter(
    private val fieldChanged: (RegistrationFormFieldData) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data = listOf<RegistrationFormFieldData>()

    /**
     * Anything that is not title data is type 1 and is cast to text data when bound, so the list
     * may hold only those two kinds.
     */
    override fun getItemViewType(position: Int) =
        if (data[position] is RegistrationFormFieldData.RegistrationFormFieldTitleData) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) RegistrationFormFieldTitle(parent.inflate(R.layout.registration_form_title_row))
        else RegistrationFormFieldText(parent.inflate(R.layout.registration_form_text_row), fieldChanged)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RegistrationFormFieldTitle ->
                holder.bindData(data[position] as RegistrationFormFieldData.RegistrationFormFieldTitleData)
            is RegistrationFormFieldText ->
                holder.bindData(data[position] as RegistrationFormFieldData.RegistrationFormFieldTextData)
        }
    }

    override fun getItemCount() = data.size

    fun setData(data: List<RegistrationFormFieldData>) {
        // The list is kept as given, and notifyDataSetChanged rebinds every visible row.
        this.data = data
        notifyDataSetChanged()
    }
}
