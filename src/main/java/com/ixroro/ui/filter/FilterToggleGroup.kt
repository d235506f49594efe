package com.ixroro.ui.filter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R
import com.ixroro.models.filter.FilterData

class FilterToggleGroup (rootView: View): RecyclerView.ViewHolder(rootView) {

    /**
     * Bind to the supplied toggle group data to its corresponding layout
     * @param data - the toggle group data to bind to
     */
    fun bindData(data: FilterData.FilterToggleGroupData) {
        itemView.findViewById<TextView>(R.id.text_toggle_group_title).apply {
            text = data.name
        }

        /* We need to remove previous views & constraints */
        val toggleContainer = itemView.findViewById<ConstraintLayout>(R.id.container_toggle_group_row)
        // A recycled holder still has rows from its last bind. Keeping only the first child leaves
        // the anchor for the first row and stops rows from piling up.
        toggleContainer.removeViews(1, toggleContainer.childCount - 1)

        // The anchor id is read before the new row is added. So each row sits below the one before
        // it, and the first sits below the kept child.
        data.options.forEach { option ->
            addToggleRow(option, option.colorString, toggleContainer[toggleContainer.childCount - 1].id)
        }
    }

    /**
     * Add a toggle filter row.
     *
     * @param data - the view data for the toggle filter
     * @param color - a hex color represented by a string (i.e. #f80af4), or an empty string if unneeded
     * @param topId - the id to anchor the top against
     */
    private fun addToggleRow(data: FilterData.FilterToggleGroupData.FilterToggleGroupOptionData, color: String, topId: Int) {
        val row = createToggleRow(data, color)

        /* Constrain the new row within the parent constraint layout via anchors */
        val constraintSet = ConstraintSet().apply {
            // Cloned after createToggleRow has added the row. This way the set holds the existing
            // rows' constraints, and applying it does not drop them.
            clone(itemView.findViewById<ConstraintLayout>(R.id.container_toggle_group_row))

            /* Anchor this view under the supplied top anchor */
            connect(row.id, ConstraintSet.TOP, topId, ConstraintSet.BOTTOM)

            /* Apply start constraints */
            connect(row.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)

            /* Apply end constraints */
            connect(row.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }

        constraintSet.applyTo(itemView.findViewById(R.id.container_toggle_group_row))
    }

    /**
     * Create a toggle filter row.
     *
     * @param data - the view data for the toggle filter
     * @param color - a hex color represented by a string (i.e. #f80af4), or an empty string if unneeded
     * @return the created and configured toggle filter row
     */
    private fun createToggleRow(data: FilterData.FilterToggleGroupData.FilterToggleGroupOptionData, color: String): FilterToggleGroupRow {
        val context = itemView.context
        return FilterToggleGroupRow(context).apply {
            // ConstraintSet connects views by id, so each row needs its own id.
            id = View.generateViewId()
            // A width of 0 means match-constraint. With start and end both tied to the parent, the
            // row spans the full width.
            layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            this.data = data
            this.color = color
            itemView.findViewById<ConstraintLayout>(R.id.container_toggle_group_row).addView(this)
        }
    }

}
