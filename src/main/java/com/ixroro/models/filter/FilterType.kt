/*
 * Tags each FilterData row with the kind of choice it holds.
 */
package com.ixroro.models.filter

enum class FilterType {
    DATE,
    VENUE,
    TYPE,
    FILTER
}
