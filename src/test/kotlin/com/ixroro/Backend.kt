/*
 * Runs the Python stub server as a child process on port 0, reads its address from the first line
 * it prints, and destroys the process on close.
 */
package com.ixroro

import java.io.File

/** The backend stand-in (stubs/backend/server.py) on a free local port, for tests and the start. */
class Backend(data: File? = null) : AutoCloseable {
    private val process = ProcessBuilder(
        listOf("python3", File(System.getProperty("stubs.backend", "../stubs/backend"), "server.py").path, "--port", "0") +
            (data?.let { listOf("--data", it.path) } ?: emptyList())
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()

    val url: String = process.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim()

    override fun close() {
        process.destroy()
    }
}
