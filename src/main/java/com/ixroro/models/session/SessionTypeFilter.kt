/*
 * Pairs a filter value with its filter kind, such as company or subject.
 */
package com.ixroro.models.session

data class SessionTypeFilter(
   val type: SessionFilterType,
   val value: String,
)
