/*
 * Spinner adapter over id and name items that remembers the item last rendered as the closed
 * spinner's view and bolds that item in the drop-down list. getView records the selection as a
 * side effect, and getDropDownView compares each row against it, so the bolding follows whichever
 * position getView most recently drew.
 */
package com.ixroro.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes

class SelectedSpinnerAdapter(
        context: Context,
        @LayoutRes
        resource: Int,
        objects: List<Item>
) : ArrayAdapter<SelectedSpinnerAdapter.Item>(context, resource, objects) {

    data class Item(val id: String, val displayName: String)

    /**
     * Stays null until getView first runs; while it is null, no drop-down row is bold.
     */
    private var selected: Item? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return (super.getView(position, convertView, parent) as TextView).apply {
            // The spinner shows its selected item through this view.
            selected = getItem(position)
            text = getSelectedDisplayString(position)
            // Clears only the start padding and keeps top, end and bottom as inflated.
            setPaddingRelative(0, paddingTop, paddingRight, paddingBottom)
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return (super.getDropDownView(position, convertView, parent) as TextView).apply {
            text = getListDisplayString(position)
            typeface = if (selected != null && isItemSelected(position)) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    private fun getSelectedDisplayString(position: Int) = getItem(position)?.displayName ?: ""

    private fun getListDisplayString(position: Int) = getItem(position)?.displayName ?: ""

    /**
     * Uses data class equality, so items with the same id and displayName all count as selected.
     */
    private fun isItemSelected(position: Int) = getItem(position) == selected


}
