/*
 * Rating choices of a session survey; fromString turns a key back into its type, and gives NONE
 * for a null or unknown key.
 */
package com.ixroro.models.survey

/**
 * key is the rating sent to and received from the survey API; NONE means no rating.
 */
enum class FeedbackRatingType(val key: String) {
    YES("yes"),
    NEUTRAL("neutral"),
    NO("no"),
    NONE("");

    companion object {
        fun fromString(key: String?): FeedbackRatingType = values().firstOrNull { it.key == key } ?: NONE
    }
}
