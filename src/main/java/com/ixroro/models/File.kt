/*
 * Pairs a file's path with its name as an immutable value.
 */
package com.ixroro.models

data class File(val path: String, val name: String)
