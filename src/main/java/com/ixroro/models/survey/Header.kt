/*
 * The label shown at the top of a session's survey.
 */
package com.ixroro.models.survey

data class Header(val label: String)
