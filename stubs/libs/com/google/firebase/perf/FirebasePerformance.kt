// Stand-in for firebase-perf's FirebasePerformance (not served on Maven Central): it sends nothing
// and keeps every trace it makes in memory.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace
import java.util.concurrent.CopyOnWriteArrayList

class FirebasePerformance private constructor() {

    /** Every trace made, in order. */
    val traces: MutableList<Trace> = CopyOnWriteArrayList()

    fun newTrace(traceName: String): Trace = Trace(traceName).also { traces.add(it) }

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}
