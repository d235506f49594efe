/*
 * Holds two replaceable callbacks, one for debug text and one for errors; logDebug and logError
 * forward to whichever was set last, and a later set replaces the earlier one.
 */
package com.ixroro.utils

/**
 * Static logging facade. Both actions do nothing until LoggingTree sets them.
 */
object Logger {

    private var logDebugAction: (String) -> Unit = {}
    private var logErrorAction: (Throwable) -> Unit = {}

    fun setLogDebugAction(action: (String) -> Unit) {
        logDebugAction = action
    }

    fun setLogErrorAction(action: (Throwable) -> Unit) {
        logErrorAction = action
    }

    fun logDebug(message: String) = logDebugAction(message)

    fun logError(throwable: Throwable) = logErrorAction(throwable)
}
