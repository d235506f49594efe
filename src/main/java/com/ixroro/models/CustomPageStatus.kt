/*
 * Compare a fetched status string with CHANGED.status; other values have no constant.
 */
package com.ixroro.models

/**
 * Status of a fetched custom page; only a changed page is stored.
 */
enum class CustomPageStatus(val status: String) {
    CHANGED("changed")
}
