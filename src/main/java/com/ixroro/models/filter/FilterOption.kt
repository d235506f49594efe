/*
 * One selectable option of a Filter, with its id and name.
 */
package com.ixroro.models.filter

data class FilterOption(
    val id: String,
    val name: String,
)
