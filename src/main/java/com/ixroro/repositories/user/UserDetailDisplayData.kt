/*
 * Holds the strings for a user detail view; a missing value is an empty string.
 */
package com.ixroro.repositories.user

data class UserDetailDisplayData(
    val avatarUrl: String,
    val userInitials: String,
    val name: String,
    val details: String,
    val address: String,
    val booth: String
)
