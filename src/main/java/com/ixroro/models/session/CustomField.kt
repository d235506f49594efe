/*
 * A named extra value of a session, kept as a name and value pair.
 */
package com.ixroro.models.session

data class CustomField(
    val name: String,
    val value: String,
)
