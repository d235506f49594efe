package com.ixroro.models

/**
 * Wrapper whose data-class equality goes by name alone.
 */
data class Subtype(val name: String)
