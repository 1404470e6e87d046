/*
 * Shows the newest finished transcript. observe collects the upload queue's jobs, reads and
 * decodes the transcript file of each job that has just become DONE, and publishes it as
 * UiState.Loaded.
 */
package app.recording

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

sealed interface UiState {
    data object Empty : UiState

    /** A finished transcript, titled by its audio file's name. */
    data class Loaded(val title: String, val segments: List<TranscriptSegmentDto>) : UiState
}

/** The session on screen: the newest transcript that the upload queue finished. */
class SessionStore(private val uploads: UploadRepository) {
    private val state = MutableStateFlow<UiState>(UiState.Empty)

    fun state(): StateFlow<UiState> = state

    /** Loads each job's transcript once its job is DONE. */
    suspend fun observe() {
        // Files already loaded. The whole job list arrives on every change, so this set keeps each
        // transcript from being read twice.
        val loaded = mutableSetOf<java.io.File>()
        uploads.jobs().collect { jobs ->
            for (job in jobs) {
                if (job.status != UploadRepository.Status.DONE || !loaded.add(job.file)) continue
                val text = SystemAudioUploadQueue.transcriptFile(job.file).readText()
                val segments = Json.decodeFromString(ListSerializer(TranscriptSegmentDto.serializer()), text)
                // When several jobs finish in one emission, the last one in list order is the one
                // that stays shown. A missing or malformed transcript file throws, which ends
                // observe.
                state.value = UiState.Loaded(job.file.name, segments)
            }
        }
    }
}
