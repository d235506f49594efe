// Stand-in for firebase-perf's Trace (not served on Maven Central): records its attributes and
// when it was started and stopped.
package com.google.firebase.perf.metrics

class Trace(val name: String) {

    val attributes: MutableMap<String, String> = mutableMapOf()

    var startTimeMillis = 0L
        private set

    var stopTimeMillis = 0L
        private set

    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }

    fun start() {
        startTimeMillis = System.currentTimeMillis()
    }

    /**
     * Always records a stop time; the real Trace ignores stop when start was never called.
     */
    fun stop() {
        stopTimeMillis = System.currentTimeMillis()
    }
}
