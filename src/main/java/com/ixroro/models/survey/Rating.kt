package com.ixroro.models.survey

/**
 * type is the rating already given, or NONE.
 */
data class Rating(val type: FeedbackRatingType, val isRequired: Boolean)
