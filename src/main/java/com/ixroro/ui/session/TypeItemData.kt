package com.ixroro.ui.session

/**
 * One title/value cell of the session's type and filter grid.
 */
data class TypeItemData(val title: String, val value: String?)
