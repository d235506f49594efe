/*
 * A Timber tree that forwards errors to Crashlytics and also receives Logger's debug and error
 * output through actions set up at construction. Error calls record the message and throwable
 * there, tagging network errors with their request path first.
 */
package com.ixroro

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixroro.network.error.AppNetworkError
import com.ixroro.utils.Logger
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class LoggingTree @Inject constructor(private val crashlytics: FirebaseCrashlytics) : Timber.DebugTree() {

    init {
        Logger.setLogDebugAction { message ->
            d(message)
        }

        Logger.setLogErrorAction { t ->
            e(t)
        }
    }

    override fun d(message: String?, vararg args: Any?) {
        if (shouldLogToConsole()) {
            super.d(message, *args)
        }
    }

    /**
     * Delegates with a null message, so only the throwable reaches Crashlytics.
     */
    override fun e(t: Throwable?) =
        e(t, null)

    override fun e(t: Throwable?, message: String?, vararg args: Any?) {
        if (shouldLogToConsole()) {
            super.e(t, message, *args)
        }

        // Set before recordException so the crash report carries the path.
        setRequestUrlForCrash(t)
        if (!message.isNullOrBlank()) crashlytics.log(message)
        if (t != null) crashlytics.recordException(t)
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (shouldLogToConsole()) {
            super.log(priority, tag, message, t)
        }
    }

    private fun setRequestUrlForCrash(t: Throwable?) {
        if (t is AppNetworkError) {
            val path = t.requestPath
            if (path.isNotBlank()) {
                crashlytics.setCustomKey("Last api request", path)
            }
        }
    }

    /**
     * Returns false, so the console branches in d, e and log are all skipped.
     */
    private fun shouldLogToConsole(): Boolean =
        false
}
