/*
 * The sign-in methods, each with its lowercase string form.
 */
package com.ixroro.models.auth

enum class SignInType(val type: String) {
    EMAIL("email"),
    GOOGLE("google")
}
