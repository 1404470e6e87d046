/*
 * Holds the upload jobs as a StateFlow that others collect; add and update each replace the whole
 * list atomically.
 */
package app.recording

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The upload queue's jobs, one per queued audio file. */
class UploadRepository {
    enum class Status { PENDING, TRANSCRIBING, DIARIZING, UPLOADING, DONE, FAILED }

    data class UploadJob(val file: File, val status: Status, val error: String? = null)

    private val jobs = MutableStateFlow<List<UploadJob>>(emptyList())

    fun jobs(): StateFlow<List<UploadJob>> = jobs

    /** Adds [file] as a PENDING job, unless it already has one. */
    fun add(file: File) = jobs.update { list ->
        if (list.any { it.file == file }) list else list + UploadJob(file, Status.PENDING)
    }

    /**
     * Sets the status and error on the file's job, and clears an earlier error when none is given.
     * A file with no job changes nothing.
     */
    fun update(file: File, status: Status, error: String? = null) = jobs.update { list ->
        list.map { if (it.file == file) it.copy(status = status, error = error) else it }
    }
}
