/*
 * Wraps the generated file queries in lazy RxJava Single and Completable sources, so nothing
 * touches the database until subscription. Reads map each row through dbFileToSessionFile into a
 * SessionFile that pairs a session id with a File. The single-session read then drops the id, and
 * the multi-session read groups by it. Writes convert each File back to a DbFile keyed by its
 * session id.
 */
package com.ixroro.repositories.session

import com.ixroro.models.File
import com.ixroro.persistence.DbFile
import com.ixroro.persistence.FileQueries
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class FileRepository @Inject constructor(
    private val fileQueries: FileQueries
) {
    fun getFilesForSession(sessionId: String) = Single.fromCallable {
        fileQueries.getAllForSession(sessionId, ::dbFileToSessionFile)
            .executeAsList()
            .map { it.file }
    }

    /**
     * Sessions with no file rows get no key in the returned map.
     */
    fun getFilesForSessions(sessionIds: List<String>) = Single.fromCallable {
        fileQueries.getAllForSessions(sessionIds, ::dbFileToSessionFile)
            .executeAsList()
            .groupBy({ it.sessionId }, { it.file })
    }

    fun saveFile(sessionId: String, file: File) = Completable.fromCallable {
        fileQueries.insert(file.toDbFile(sessionId))
    }

    fun saveFiles(sessionFiles: Map<String, List<File>>) = Completable.fromCallable {
        // Runs the inserts in one transaction, so an exception from any insert rolls back the
        // whole batch.
        fileQueries.transaction {
            sessionFiles.forEach { (sessionId, files) ->
                files.forEach { file ->
                    fileQueries.insert(file.toDbFile(sessionId))
                }
            }
        }
    }

    fun deleteFilesForSessions(sessionIds: List<String>) = Completable.fromCallable {
        fileQueries.deleteAllForSessions(sessionIds)
    }

    /**
     * Null session ids or names become empty strings, while path is required.
     */
    private fun dbFileToSessionFile(
        sessionId: String?,
        name: String?,
        path: String
    ) = SessionFile(sessionId.orEmpty(), File(path, name.orEmpty()))

    private fun File.toDbFile(sessionId: String) = DbFile(sessionId, name, path)

    private data class SessionFile(val sessionId: String, val file: File)
}
