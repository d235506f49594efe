package com.ixroro.utils.extensions

/**
 * Null stays null, so a partial update leaves the column as it is.
 */
fun Boolean?.toLongValue(): Long? = this?.let { if (it) 1L else 0L }
