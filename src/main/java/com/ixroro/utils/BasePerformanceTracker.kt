/*
 * Contract for trackings that start under a name, optionally with string parameters, and end by
 * that name.
 */
package com.ixroro.utils

interface BasePerformanceTracker {
    fun startNewTracking(name: String, params: Map<String, String> = emptyMap())
    fun endTracking(name: String)
}
