/*
 * Person implements these six display strings, so code can read any BaseUser the same way.
 */
package com.ixroro.models.user

/**
 * What the signed-in user and a directory person share for display.
 */
interface BaseUser {
    val avatarUrl: String
    val name: String
    val username: String
    val location: String
    val position: String
    val company: String
}
