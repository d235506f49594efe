/*
 * A force-update prompt's title, message and how strongly it applies.
 */
package com.ixroro.models.config

data class ForceUpdateData(
    val title: String,
    val message: String,
    val type: ForceUpdateType,
)
