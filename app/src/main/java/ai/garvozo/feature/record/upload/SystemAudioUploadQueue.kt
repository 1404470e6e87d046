/*
 * Feeds the queue folder into UploadRepository and works the jobs off one by one. restore queues
 * audio without a transcript beside it, oldest first, so the transcript file is what marks a
 * recording done across restarts. drain waits for a PENDING job, marks it TRANSCRIBING and runs
 * the engine on it. It ends the job as DONE after writing the transcript, or as FAILED with a
 * message.
 */
package ai.garvozo.feature.record.upload

import ai.garvozo.TranscriptSegmentDto
import app.recording.AppDirs
import app.recording.TranscriptionEngine
import app.recording.UploadRepository
import app.recording.UploadRepository.Status
import java.io.File
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import recording.AppLogger

/**
 * The folder of audio waiting for transcription. A finished file gets its transcript beside it,
 * as JSON of [TranscriptSegmentDto] named like the audio.
 */
class SystemAudioUploadQueue(
    private val engine: TranscriptionEngine,
    private val uploads: UploadRepository,
) {
    companion object {
        /**
         * Compared after lowercasing, so REC.WAV counts as audio.
         */
        private val audioExtensions = setOf("wav", "mp3", "m4a", "flac", "ogg", "opus", "aac")

        fun folder(): File = File(AppDirs.dataDir(), "queue")

        /** Where the transcript of [audio] is kept. */
        fun transcriptFile(audio: File): File = File(audio.parentFile, "${audio.nameWithoutExtension}.json")
    }

    /** Queues the audio in the folder that has no transcript yet. */
    fun restore() {
        // A missing folder makes listFiles return null and queues nothing; subfolders are not
        // searched.
        folder().listFiles()
            ?.filter { it.extension.lowercase() in audioExtensions && !transcriptFile(it).exists() }
            ?.sortedBy { it.lastModified() }
            ?.forEach { uploads.add(it) }
    }

    /** Transcribes the pending jobs one at a time, for as long as the caller runs. */
    suspend fun drain() {
        while (true) {
            // first suspends until the job list holds a PENDING job, then takes the earliest one
            // in list order.
            val job = uploads.jobs().map { jobs -> jobs.firstOrNull { it.status == Status.PENDING } }
                .filterNotNull().first()
            uploads.update(job.file, Status.TRANSCRIBING)
            try {
                val result = engine.transcribe(job.file)
                if (result.success) {
                    val segments = result.segments.map { TranscriptSegmentDto(it.speaker, it.text, it.start, it.end) }
                    // talk.wav writes talk.json, so audio files that differ only in extension
                    // share one transcript.
                    transcriptFile(job.file).writeText(
                        engine.json.encodeToString(ListSerializer(TranscriptSegmentDto.serializer()), segments),
                    )
                    uploads.update(job.file, Status.DONE)
                } else {
                    uploads.update(job.file, Status.FAILED, result.error)
                }
            } catch (e: Exception) {
                // A throw from transcribing or from writing the file marks the job FAILED with the
                // exception message, and the loop moves on to the next job.
                AppLogger.error(e, mapOf("source" to "upload_queue", "file" to job.file.name))
                uploads.update(job.file, Status.FAILED, e.message)
            }
        }
    }
}
