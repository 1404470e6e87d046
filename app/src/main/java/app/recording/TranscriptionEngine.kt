/*
 * Runs local transcription with the Whisper model chosen in the settings, puts audio files into
 * the upload queue, and records from the default input line. selectedModel reads the stored value
 * through EnumPrefFlow and falls back to Base when that value names no model id. A recording lives
 * in line, writer and recordingFile. startRecording fills them and stopRecording clears them, and
 * both are synchronized on the engine, so they never interleave.
 */
package app.recording

import ai.garvozo.feature.record.service.WhisperRustService
import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.TargetDataLine
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json
import recording.AppLogger

/** Local transcription with the model chosen in the settings, and the recording. */
class TranscriptionEngine(
    private val settings: SettingsStore,
    private val uploads: UploadRepository,
) {
    val json = Json { ignoreUnknownKeys = true }

    /**
     * Published to the screen. isRecording turns true only after the line has opened, and false
     * only after stopRecording has queued the file.
     */
    val state = MutableStateFlow(RecordState())

    private var line: TargetDataLine? = null
    private var writer: Thread? = null
    private var recordingFile: File? = null

    object Keys {
        /** The selected local model. */
        fun localModelKey(): Preferences.Key<String> = stringPreferencesKey("local_model")

        /** The selected workspace id. */
        fun workspaceIdKey(): Preferences.Key<String> = stringPreferencesKey("workspace_id")

        /** The cached workspace list, as JSON. */
        fun workspaceListKey(): Preferences.Key<String> = stringPreferencesKey("workspace_list")
    }

    /** The model selected in the settings; Base when none is set. */
    suspend fun selectedModel(): ModelCatalog.LocalModel =
        EnumPrefFlow(settings.data, this).first()?.let { ModelCatalog.LocalModel.fromName(it) }
            ?: ModelCatalog.LocalModel.Base

    /** Transcribes [audio] locally, with diarization. */
    suspend fun transcribe(audio: File): WhisperRustService.TranscriptionResult =
        WhisperRustService.transcribe(selectedModel(), audio, skipDiarization = false)

    /** Copies [audio] into the upload queue's folder and queues the copy. */
    fun enqueue(audio: File) {
        // A missing path or a directory writes a log line and queues nothing.
        if (!audio.isFile) return AppLogger.info("queue", "no such audio file", mapOf("path" to audio.path))
        // The millisecond prefix gives each copy its own name, so the same file can be queued
        // twice. copyTo does not overwrite, and it throws if that name already exists.
        val copy = File(SystemAudioUploadQueue.folder().apply { mkdirs() }, "${System.currentTimeMillis()}-${audio.name}")
        audio.copyTo(copy)
        uploads.add(copy)
    }

    /** Captures 16 kHz mono 16-bit PCM from the default input line into a WAV in the queue folder. */
    @Synchronized
    fun startRecording() {
        // A second start while a recording runs does nothing.
        if (line != null) return
        // Samples are signed and little-endian.
        val format = AudioFormat(16000f, 16, 1, true, false)
        val input = try {
            AudioSystem.getTargetDataLine(format).apply { open(format); start() }
        } catch (e: Exception) {
            return AppLogger.error(e, mapOf("source" to "recording"))
        }
        val file = File(SystemAudioUploadQueue.folder().apply { mkdirs() }, "recording-${System.currentTimeMillis()}.wav")
        // The fields are set only after the line has opened, so a failed open leaves the engine
        // idle.
        line = input
        recordingFile = file
        writer = thread(name = "recording") {
            // Blocks until the line's stream ends, which stopping and closing the line bring
            // about.
            AudioSystem.write(AudioInputStream(input), AudioFileFormat.Type.WAVE, file)
        }
        state.update { it.copy(isRecording = true) }
    }

    /** Ends the recording and queues its WAV for transcription. */
    @Synchronized
    fun stopRecording() {
        val input = line ?: return
        input.stop()
        input.close()
        // The line is stopped and closed first so that the writer can finish. The join waits at
        // most 5 s, and only then is the WAV queued.
        writer?.join(5000)
        recordingFile?.let { uploads.add(it) }
        line = null
        writer = null
        recordingFile = null
        state.update { it.copy(isRecording = false) }
    }
}
