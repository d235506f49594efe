/*
 * Models the rows of the filter screen as a sealed type, so a when over FilterData covers the
 * dropdown and toggle-group rows exhaustively, and id with filterType tells rows apart.
 */
package com.ixroro.models.filter

/**
 * A row of the filter screen. The views write the user's choices into the mutable fields.
 */
sealed class FilterData {
    abstract val id: String
    abstract val filterType: FilterType

    /**
     * selectedOptionIndex is a position in options, changed in place as the user picks.
     */
    data class FilterDropdownData(
        override val id: String,
        override val filterType: FilterType,
        val label: String,
        val options: List<FilterDropdownOptionData>,
        var selectedOptionIndex: Int,
    ) : FilterData() {

        data class FilterDropdownOptionData(val id: String, val displayName: String)
    }

    data class FilterToggleGroupData(
        override val id: String,
        override val filterType: FilterType,
        val name: String,
        val options: List<FilterToggleGroupOptionData>,
    ) : FilterData() {

        /**
         * isEnabled is a var, so toggling changes the option in place.
         */
        data class FilterToggleGroupOptionData(
            val name: String,
            val colorString: String,
            var isEnabled: Boolean,
        )
    }
}
