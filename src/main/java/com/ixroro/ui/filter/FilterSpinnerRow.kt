/*
 * Binds one dropdown filter in a RecyclerView row. The label is set, and the spinner gets a fresh
 * adapter built from the options. The stored selected index is restored, and later choices are
 * written straight back into the same FilterDropdownData object, which therefore holds the user's
 * current selection.
 */
package com.ixroro.ui.filter

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R
import com.ixroro.models.filter.FilterData
import com.ixroro.ui.adapter.SelectedSpinnerAdapter

class FilterSpinnerRow (rootView: View) : RecyclerView.ViewHolder(rootView) {

    fun bindData(data: FilterData.FilterDropdownData) {
        itemView.findViewById<TextView>(R.id.text_label).apply {
            text = data.label
        }

        setUpSpinner(data)
    }

    private fun setUpSpinner(data: FilterData.FilterDropdownData) {

        itemView.findViewById<Spinner>(R.id.spinner_filter).apply {
            val context = itemView.context
            adapter = SelectedSpinnerAdapter(
                    context,
                    R.layout.filter_spinner_selection_row,
                    data.options.map { SelectedSpinnerAdapter.Item(it.id, it.displayName) }
            )

            // The index is restored before the listener is attached. A deferred selection callback
            // can still arrive later, but it only writes back the same index.
            setSelection(data.selectedOptionIndex)

            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = handleItemSelection(data, position)
                override fun onNothingSelected(parent: AdapterView<*>?) { /** no op **/ }
            }
        }
    }

    private fun handleItemSelection(data: FilterData.FilterDropdownData, selectedIndex: Int) {
        // Mutates the model in place and notifies nothing, so others see the change only when they
        // next read this object.
        data.selectedOptionIndex = selectedIndex
    }

}
