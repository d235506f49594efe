package com.ixroro.models.survey

/**
 * message is the comment already given.
 */
data class Feedback(val message: String, val placeholder: String, val isRequired: Boolean)
