/*
 * Holds a page's status, caption and content as immutable strings.
 */
package com.ixroro.models

data class CustomPage(val status: String, val caption: String, val content: String)
