package com.ixroro.network.feedback

/**
 * The intro is found by key, the rating and feedback items by name; value holds the title or the
 * saved answer.
 */
data class NetworkSurveyItem(
    val key: String?,
    val name: String?,
    val value: String?,
    val placeholder: String?,
    val required: Boolean = false,
)
