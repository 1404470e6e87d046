/*
 * Runs transcription in a separate LocalWhisper process and ties its life to the caller's
 * coroutine. transcribe moves to the IO dispatcher, starts a watcher that destroys whatever
 * process the process field holds when the call is cancelled, and hands the work to
 * ProcessFileLambda. The process field is the only shared state, so code that starts a process
 * must report it through trackProcess for cancellation to reach it. initRecorder runs
 * ensureRuntime on the IO dispatcher to unpack the binary.
 */
package ai.garvozo.feature.record.service

import app.recording.ModelCatalog
import java.io.File
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import recording.BinaryNames
import recording.StoragePaths

/** Local transcription through the LocalWhisper binary (see [ProcessFileLambda]). */
object WhisperRustService {
    data class TranscriptionResult(
        val success: Boolean,
        val segments: List<MergedSegment>,
        val duration: Long,
        val processingTime: Long,
        val speakerCount: Int,
        val language: String?,
        val error: String? = null,
        val usedGpu: Boolean = false,
        val modelLoadMs: Long = 0,
        val vadMs: Long = 0,
        val whisperMs: Long = 0,
        val diarizationMs: Long = 0,
        val deviceName: String? = null,
    )

    /** One transcript segment; [start] and [end] in milliseconds. */
    data class MergedSegment(val text: String, val speaker: Int, val start: Long, val end: Long)

    /** The binary's JSON result; segment times are in centiseconds, audioSec in seconds. */
    @Serializable
    data class RustTranscribeResult(
        val segments: List<RustSegment>,
        val language: String? = null,
        val whisperMs: Long = 0,
        val vadMs: Long = 0,
        val diarizationMs: Long = 0,
        val modelLoadMs: Long = 0,
        val gpuUsed: Boolean = false,
        val audioSec: Double = 0.0,
        val deviceName: String? = null,
    )

    /**
     * speaker may be missing from the binary's JSON and then decodes as null.
     */
    @Serializable
    data class RustSegment(val text: String, val speaker: Int? = null, val start: Long, val end: Long)

    /** A progress line on the binary's stderr. */
    @Serializable
    data class ProgressUpdate(val percent: Int, val message: String = "")

    class RustProcessCrashException(message: String, val exitCode: Int) : Exception(message)

    /**
     * Unknown keys in the binary's output are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Volatile because the watcher may read it on a different thread from the one that sets it.
     */
    @Volatile
    private var process: Process? = null

    fun json(): Json = json

    /** A crash is retried on the CPU when the attempt used the GPU and was not already CPU-only. */
    fun shouldRetry(usedGpu: Boolean, forceCpu: Boolean): Boolean = usedGpu && !forceCpu

    suspend fun retryAfterCrash(
        crash: RustProcessCrashException,
        audioFile: File,
        model: ModelCatalog.LocalModel,
        skipDiarization: Boolean,
        onProgress: ((Int, String) -> Unit)?,
    ): TranscriptionResult = coroutineScope {
        ensureActive() // no new process once the caller is cancelled
        println("WhisperRustService: retrying on the CPU after exit code ${crash.exitCode}")
        // Passes true where transcribe passes false, the CPU run named in the log line; with
        // forceCpu true shouldRetry answers false, so a crash here leads to no further retry when
        // callers feed that flag back.
        ProcessFileLambda(model, audioFile, skipDiarization, true, onProgress).runSuspend(this)
    }

    /** The running LocalWhisper process, or null when none runs. */
    fun trackProcess(process: Process?) {
        this.process = process
    }

    /** Makes the working folders and unpacks the bundled binary, when this build has one. */
    fun ensureRuntime() {
        StoragePaths.libDir().mkdirs()
        val binary = File(StoragePaths.workDir(), BinaryNames.binaryName())
        // The executable bit is set only on a freshly extracted copy; without a bundled binary any
        // file already there is left as it is.
        if (extractResource(BinaryNames.binaryName(), binary)) binary.setExecutable(true)
    }

    /** Copies native/<platform>/[name] from the classpath to [target]; false when not bundled. */
    fun extractResource(name: String, target: File): Boolean {
        val resource = javaClass.classLoader.getResource("native/${platform()}/$name") ?: return false
        target.parentFile.mkdirs()
        // use closes both streams even when the copy throws, and an existing target is
        // overwritten.
        resource.openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
        return true
    }

    fun platform(): String {
        val os = System.getProperty("os.name").lowercase()
        // Any os.arch other than aarch64 or arm64 counts as x64; os.name Mac OS X with aarch64
        // yields macos-arm64.
        val arch = if (System.getProperty("os.arch").let { it == "aarch64" || it == "arm64" }) "arm64" else "x64"
        return when {
            os.contains("windows") -> "windows-$arch"
            os.contains("mac") -> "macos-$arch"
            else -> "linux-$arch"
        }
    }

    /** The Vulkan loader library, which the binary links against, is installed. */
    fun vulkanAvailable(): Boolean {
        val os = System.getProperty("os.name").lowercase()
        return when {
            // When SystemRoot is unset, the usual Windows folder on drive C is checked instead.
            os.contains("windows") -> File(System.getenv("SystemRoot") ?: "C:\\Windows", "System32\\vulkan-1.dll").exists()
            // macOS counts as having it without any check; elsewhere only the listed folders are
            // searched, so a loader installed in another folder reads as missing.
            os.contains("mac") -> true
            else -> listOf("/usr/lib", "/usr/lib64", "/lib", "/usr/local/lib", "/usr/lib/x86_64-linux-gnu", "/usr/lib/aarch64-linux-gnu")
                .any { File(it, "libvulkan.so.1").exists() }
        }
    }

    /** Transcribes [audioFile] with [model] on the IO dispatcher. */
    suspend fun transcribe(
        model: ModelCatalog.LocalModel,
        audioFile: File,
        skipDiarization: Boolean = false,
        onProgress: ((Int, String) -> Unit)? = null,
    ): TranscriptionResult = withContext(Dispatchers.IO) {
        // Cancelling the caller kills the running process (and its children), which ends the blocking read.
        val watcher = launch(start = CoroutineStart.UNDISPATCHED) {
            // Starting UNDISPATCHED puts the watcher into awaitCancellation before the work
            // begins. The field is read only when the watcher ends, so the process tracked at that
            // moment is the one destroyed; its descendants go first, while the parent still lists
            // them.
            try { awaitCancellation() } finally { process?.let { p -> p.descendants().forEach { it.destroy() }; p.destroy() } }
        }
        try {
            ProcessFileLambda(model, audioFile, skipDiarization, false, onProgress).runSuspend(this)
        } finally {
            // Cancelling the watcher also runs its finally block, so a process still held in the
            // field is destroyed after success too; without this cancel, withContext would wait
            // forever for the watcher child.
            watcher.cancel()
        }
    }
}
