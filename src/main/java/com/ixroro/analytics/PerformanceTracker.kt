/*
 * Keeps named Firebase Performance traces in a map between start and end calls; startNewTracking
 * tags, stores and starts a trace, and endTracking stops and removes it.
 */
package com.ixroro.analytics

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ixroro.utils.BasePerformanceTracker

class PerformanceTracker : BasePerformanceTracker {
    private val traces = mutableMapOf<String, Trace>()

    override fun startNewTracking(name: String, params: Map<String, String>) {
        FirebasePerformance.getInstance().newTrace(name).let {
            params.entries.forEach {
                (key, value) -> it.putAttribute(key, value)
            }
            // Reusing a name replaces the stored trace without stopping the earlier one.
            traces[name] = it
            it.start()
        }
    }

    override fun endTracking(name: String) {
        // An unknown name is ignored.
        traces[name]?.stop()
        traces.remove(name)
    }
}
