/*
 * Wraps a possibly missing non-null value; callers test it with hasValue, read it as nullable with
 * readValue, or demand it with readValueSafe.
 */
package com.ixroro.utils

/**
 * A value that may be absent, for Rx streams, which cannot carry null.
 */
sealed class Optional<out T : Any> {

    data class Value<out T : Any>(val value: T) : Optional<T>()

    /**
     * One shared instance typed Optional<Nothing>, which the out variance lets stand in for any
     * Optional<T>.
     */
    object NoValue : Optional<Nothing>()

    fun hasValue(): Boolean = this is Value

    fun readValue(): T? = (this as? Value)?.value

    /**
     * Throws on NoValue, so a stream fails instead of carrying a missing value.
     */
    fun readValueSafe(): T = readValue() ?: throw NoSuchElementException("Optional has no value")
}
