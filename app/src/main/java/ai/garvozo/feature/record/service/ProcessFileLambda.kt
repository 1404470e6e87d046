/*
 * Runs one transcription by launching the local LocalWhisper binary as a child process and turning
 * its JSON stdout into a TranscriptionResult. runSuspend wraps processFile. Missing inputs come
 * back as failed results. A non-zero exit is thrown as RustProcessCrashException, then either
 * retried through WhisperRustService or rethrown. Any other exception becomes a failed result.
 * processFile checks its inputs and builds the command line. It then starts the process, drains
 * stderr on a separate thread for progress and a log tail while reading stdout, and cleans and
 * rescales the segments. The usedGpu field is shared by both methods, so the crash handler knows
 * whether the failed attempt passed GPU flags.
 */
package ai.garvozo.feature.record.service

import recording.AppLogger
import recording.BinaryNames
import recording.GpuProbe
import app.recording.ModelCatalog
import recording.ModelStorage
import recording.NativeCrashReporter
import recording.ProcessEnvironment
import recording.StoragePaths
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.decodeFromString

/**
 * Coroutine body that transcribes [audioFile] with the local whisper binary.
 * A native crash is reported and, when [WhisperRustService.shouldRetry] allows it,
 * handed to [WhisperRustService.retryAfterCrash].
 */
internal class ProcessFileLambda(
    private val model: ModelCatalog.LocalModel,
    private val audioFile: File,
    private val skipDiarization: Boolean,
    private val forceCpu: Boolean,
    private val onProgress: ((Int, String) -> Unit)?,
) {
    // Set once the GPU flags are added, so a crash can be attributed to a GPU attempt.
    private var usedGpu: Boolean = false

    /**
     * Returns processFile's result, or the retry's result after a crash when retrying is allowed.
     * The crash branch is listed before the generic Exception branch, so a native crash gets its
     * own logging and retry decision.
     */
    suspend fun runSuspend(scope: CoroutineScope): WhisperRustService.TranscriptionResult {
        return try {
            processFile()
        } catch (e: WhisperRustService.RustProcessCrashException) {
            System.err.println("Fatal Native Crash Detected:")
            e.printStackTrace()
            AppLogger.error(e, mapOf(
                "source" to "whisper_rust_process_file",
                "model" to model.modelId(),
                "skip_diarization" to skipDiarization.toString(),
                "force_cpu" to forceCpu.toString(),
                "attempt_used_gpu" to usedGpu.toString(),
            ))
            // usedGpu describes the attempt that just crashed, because processFile sets it before
            // the process starts. The retry gets the same file, model, diarization flag and
            // progress callback, and its result or exception becomes this method's outcome.
            if (WhisperRustService.shouldRetry(usedGpu, forceCpu)) {
                WhisperRustService.retryAfterCrash(e, audioFile, model, skipDiarization, onProgress)
            } else {
                // Rethrowing from this catch leaves the try entirely, so the generic Exception
                // branch below never sees it and the caller gets the crash. The finally block
                // still clears the tracked process.
                throw e
            }
        } catch (e: Exception) {
            // Anything else processFile throws is turned into a failed result with zeroed counts
            // instead of propagating. Examples are a decoding failure on the binary's stdout and
            // an I/O error when starting the process.
            e.printStackTrace()
            AppLogger.error(e, mapOf(
                "source" to "whisper_rust_process_file",
                "model" to model.modelId(),
            ))
            WhisperRustService.TranscriptionResult(
                success = false,
                segments = emptyList(),
                duration = 0L,
                processingTime = 0L,
                speakerCount = 0,
                language = null,
                error = "Exception: ${e.message}"
            )
        } finally {
            // Runs on every exit path, including early-return failures that never started a
            // process, so the tracked process is reset to null after each call.
            WhisperRustService.trackProcess(null) // Clean up
        }
    }

    /**
     * Checks inputs in a fixed order and returns the first failure without starting anything:
     * binary, whisper model, audio file, then the diarization models when they are needed. Only a
     * non-zero exit code is thrown; every other outcome is returned.
     */
    private suspend fun processFile(): WhisperRustService.TranscriptionResult {
        WhisperRustService.ensureRuntime()

        // A configured model directory takes the place of the default working directory.
        val configuredDir = ModelStorage.modelDir()
        // workDir holds the binary and the VAD model and is also the child process's working
        // directory.
        val workDir = configuredDir ?: StoragePaths.workDir()
        val binaryName = BinaryNames.binaryName()
        val binaryFile = File(workDir, binaryName)
        val libDir = StoragePaths.libDir()
        val whisperModel = File(libDir, model.fileName())
        val diarizationPyannoteFile = File(libDir, ModelCatalog.SegmentationModel.Pyannote30.fileName())
        val diarizationTitanetFile =
            File(libDir, ModelCatalog.EmbeddingModel.NemoTitanetLarge.fileName())
        // The bundled Silero VAD model is extracted only when no model directory
        // is configured. It is optional.
        val vadModel = File(workDir, "ggml-silero-v6.2.0.bin")
        // With a configured directory nothing is extracted, so the VAD model is used only if it
        // already sits in that directory.
        if (configuredDir == null) {
            WhisperRustService.extractResource("ggml-silero-v6.2.0.bin", vadModel)
        }
        // A missing or empty VAD model only logs a warning. Transcription continues, and the
        // --vad-model flag is left out further down.
        if (!vadModel.exists() || vadModel.length() == 0L) {
            val currentPlatform = WhisperRustService.platform()
            val resourceDirName = when {
                currentPlatform.contains("windows") -> "windows-x64"
                currentPlatform.contains("mac") -> "macos"
                else -> "linux-x64"
            }
            println("WhisperRustService: WARNING — Silero VAD model not bundled for this platform ($resourceDirName). " +
                "Long audio (>30–50min) may silently truncate. Add ggml-silero-v6.2.0.bin to " +
                "composeApp/src/jvmMain/resources/native/<platform>/ to fix.")
        }

        // Check if binary exists and is executable
        if (!binaryFile.exists() || !binaryFile.canExecute()) {
            return WhisperRustService.TranscriptionResult(
                success = false,
                segments = emptyList(),
                duration = 0L,
                processingTime = 0L,
                speakerCount = 0,
                language = null,
                error = "LocalWhisper binary not found or not executable at ${binaryFile.absolutePath}"
            )
        }

        // Check if whisper model exists
        if (!whisperModel.exists() || whisperModel.length() == 0L) {
            return WhisperRustService.TranscriptionResult(
                success = false,
                segments = emptyList(),
                duration = 0L,
                processingTime = 0L,
                speakerCount = 0,
                language = null,
                error = "Whisper model not found at ${whisperModel.absolutePath}"
            )
        }

        // Check if audio file exists
        if (!audioFile.exists() || audioFile.length() == 0L) {
            return WhisperRustService.TranscriptionResult(
                success = false,
                segments = emptyList(),
                duration = 0L,
                processingTime = 0L,
                speakerCount = 0,
                language = null,
                error = "Audio file not found at ${audioFile.absolutePath}"
            )
        }

        // Check if diarization models exist (only if diarization is enabled)
        if (!skipDiarization) {
            // Only existence is checked for the two diarization models, not their size, unlike the
            // whisper model and audio checks above.
            if (!(diarizationPyannoteFile.exists() && diarizationTitanetFile.exists())) {
                return WhisperRustService.TranscriptionResult(
                    success = false,
                    segments = emptyList(),
                    duration = 0L,
                    processingTime = 0L,
                    speakerCount = 0,
                    language = null,
                    error = "Diarization models not found. Please ensure they are downloaded via Settings."
                )
            }
        }

        println("WhisperRustService: Processing file ${audioFile.name} with model ${model.name}${if (skipDiarization) " (diarization skipped)" else ""}")
        if (!skipDiarization) {
            println("WhisperRustService: Using diarization models from ${libDir.absolutePath}")
        }
        AppLogger.info("whisper", "processFile start", mapOf(
            "model" to model.modelId(),
            "skipDiarization" to skipDiarization,
            "fileSizeBytes" to audioFile.length(),
        ))

        // Build the transcribe command
        val cmdArgs = mutableListOf(binaryFile.absolutePath)
        // forceCpu short-circuits the probes, so a CPU-forced run never calls GpuProbe. Otherwise
        // any one of the three probes is enough to add GPU flags.
        val gpuAvailable =
            !forceCpu && (GpuProbe.hasGpu() || GpuProbe.hasVulkan() || GpuProbe.hasCuda())

        if (forceCpu) {
            println("WhisperRustService: CPU-forced run (GPU crash fallback)")
        }
        if (gpuAvailable) {
            // Set before the device index lookup and the process start, so a crash anywhere after
            // this point is logged and judged as a GPU attempt.
            usedGpu = true
            val gpuDeviceIndex = GpuProbe.deviceIndex(binaryFile)
            // The GPU options go ahead of the subcommand. A GPU run without diarization builds:
            // binary --gpu --gpu-device 0 transcribe --model M --audio A --format json.
            cmdArgs.add("--gpu")
            cmdArgs.add("--gpu-device")
            cmdArgs.add(gpuDeviceIndex.toString())
            println("WhisperRustService: Using GPU device index $gpuDeviceIndex (processFile)")
        }
        cmdArgs.add("transcribe")
        cmdArgs.add("--model")
        cmdArgs.add(whisperModel.absolutePath)
        cmdArgs.add("--audio")
        cmdArgs.add(audioFile.absolutePath)
        cmdArgs.add("--format")
        cmdArgs.add("json")
        // Silero VAD keeps long recordings from being truncated.
        if (vadModel.exists() && vadModel.length() > 0) {
            cmdArgs.add("--vad-model")
            cmdArgs.add(vadModel.absolutePath)
            println("WhisperRustService: VAD-gated transcription enabled (${vadModel.name})")
        }

        // The diarization arguments add both model paths, fixed tuning values and the provider
        // from GpuProbe. None of them are added when skipDiarization is true.
        if (!skipDiarization) {
            cmdArgs.add("--segment-model")
            cmdArgs.add(diarizationPyannoteFile.absolutePath)
            cmdArgs.add("--embedding-model")
            cmdArgs.add(diarizationTitanetFile.absolutePath)
            cmdArgs.add("--threshold")
            cmdArgs.add("0.65")
            cmdArgs.add("--min-duration-on")
            cmdArgs.add("0.2")
            cmdArgs.add("--min-duration-off")
            cmdArgs.add("0.5")
            val provider = GpuProbe.diarizationProvider()
            cmdArgs.add("--diarization-provider")
            cmdArgs.add(provider)
        }

        val processBuilder = ProcessBuilder(cmdArgs)
        processBuilder.directory(workDir)
        // configure runs after the directory is set and before start, so whatever it applies to
        // the builder takes effect for the child.
        ProcessEnvironment.configure(processBuilder, workDir)

        // This check runs on every call, whether or not GPU flags were added. It returns a failure
        // before the process starts, so nothing is tracked in that case.
        if (!WhisperRustService.vulkanAvailable()) {
            return WhisperRustService.TranscriptionResult(
                success = false,
                segments = emptyList(),
                duration = 0L,
                processingTime = 0L,
                speakerCount = 0,
                language = null,
                error = "Vulkan runtime library is missing. Install it via: sudo apt install libvulkan1 (Debian/Ubuntu), sudo dnf install vulkan-loader (Fedora), or sudo pacman -S vulkan-icd-loader (Arch).",
            )
        }

        val startTime = System.currentTimeMillis()
        val process = processBuilder.start()
        // Registers the running child with WhisperRustService; runSuspend's finally block clears
        // it again.
        WhisperRustService.trackProcess(process)
        // Drain stderr concurrently, parsing JSON progress updates.
        val stderrTail = Collections.synchronizedList(mutableListOf<String>())
        val stderrThread = Thread {
            try {
                process.errorStream.bufferedReader(Charsets.UTF_8).forEachLine { line ->
                    // Try to parse as ProgressUpdate
                    if (line.trim().startsWith("{")) {
                        try {
                            val json = WhisperRustService.json()
                            val progress = json.decodeFromString<WhisperRustService.ProgressUpdate>(line)
                            onProgress?.invoke(progress.percent, progress.message)
                        } catch (e: Exception) {
                            // Not a valid progress update: log it like other stderr output
                            println("WhisperRustService [processFile STDERR]: $line")
                            // A brace-led line that fails to decode is treated like any other
                            // stderr line, so malformed progress output can still appear in the
                            // crash message.
                            stderrTail.add(line); if (stderrTail.size > 50) stderrTail.removeAt(0)
                        }
                    } else {
                        // Log and keep the last lines for the crash message
                        println("WhisperRustService [processFile STDERR]: $line")
                        stderrTail.add(line); if (stderrTail.size > 50) stderrTail.removeAt(0)
                    }
                }
            } catch (e: Exception) {
                // Stream closed or error
            }
        }
        // The thread must be running before stdout is read below, or stderr would not be drained
        // while the calling thread blocks on stdout.
        stderrThread.start()

        // Read stdout fully (blocking)
        val stdoutBuilder = StringBuilder()
        // Stdout is read to its end on the calling thread while stderr drains on the other thread,
        // so neither pipe is left unread while the child writes.
        process.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
            var line = reader.readLine()
            while (line != null) {
                stdoutBuilder.append(line).append('\n')
                line = reader.readLine()
            }
        }

        // Reached only after stdout hits end of stream; waitFor then supplies the exit code used
        // for the crash decision.
        val exitCode = process.waitFor()
        // Waits at most one second for the stderr thread, then continues anyway, so the tail may
        // miss the child's last lines.
        stderrThread.join(1000)
        // This wall-clock time is used only in the empty-output failure. The success result takes
        // processingTime from the binary's whisperMs.
        val processingTime = System.currentTimeMillis() - startTime

        // Any non-zero exit is thrown as a crash so the caller can decide on a CPU retry.
        // Illegal-instruction and abort exits are also reported as native crashes.
        if (exitCode != 0) {
            val capturedLogs = stderrTail.joinToString("\n")
            // Only these three exit codes call NativeCrashReporter.report before the throw; every
            // other non-zero code is thrown without a report.
            if (exitCode == -1073741795 || exitCode == 132 || exitCode == 134) {
                NativeCrashReporter.report()
            }
            // Carries the exit code and the captured stderr tail, so runSuspend can log the
            // failure and decide on a CPU retry.
            throw WhisperRustService.RustProcessCrashException(
                "LocalWhisper exited suspiciously with code $exitCode.\nNative C++ Logs:\n$capturedLogs",
                exitCode,
            )
        }

        val output = stdoutBuilder.toString().trim()
        // Whitespace-only stdout counts as empty after the trim. It gives a failed result that
        // still carries the measured wall-clock time.
        if (output.isEmpty()) {
            return WhisperRustService.TranscriptionResult(
                success = false,
                segments = emptyList(),
                duration = 0L,
                processingTime = processingTime,
                speakerCount = 0,
                language = null,
                error = "No output from LocalWhisper"
            )
        }

        // Parse JSON Stdout from transcribe command
        val json = WhisperRustService.json()
        // Malformed JSON makes the decoder throw, which runSuspend turns into a failed result
        // rather than a crash retry.
        val rustResult = json.decodeFromString<WhisperRustService.RustTranscribeResult>(output)

        // Clean up text (remove [AUDIO], [APPLAUSE], etc.)
        val cleanTextRegex = Regex("\\[.*?\\]")
        // A missing speaker becomes 0, and a segment with start 12 and end 35 is stored as 120 and
        // 350. Filtering happens after cleaning, so the counts below include only segments with
        // text.
        val segments = rustResult.segments.map {
            val text = cleanTextRegex.replace(it.text, "").trim()
            // Segment timestamps are multiplied by 10 for the app
            WhisperRustService.MergedSegment(text, it.speaker ?: 0, it.start * 10, it.end * 10)
        }.filter { it.text.isNotEmpty() }

        // Speaker counts here and in the result are the distinct speaker values among kept
        // segments, so speakers 0, 0, 1 give 2. The result reports 1 when no segments remain. Its
        // duration turns audioSec into truncated milliseconds, so 12.5 gives 12500.
        println("WhisperRustService: File processed in ${rustResult.whisperMs}ms (whisper) + ${rustResult.vadMs}ms (vad) + ${rustResult.diarizationMs}ms (diarize), ${segments.size} segments, ${segments.map { it.speaker }.distinct().size} speakers, lang: ${rustResult.language}")
        AppLogger.info("whisper", "processFile ok", mapOf(
            "segments" to segments.size,
            "speakers" to segments.map { it.speaker }.distinct().size,
            "vadMs" to rustResult.vadMs,
            "whisperMs" to rustResult.whisperMs,
            "diarizationMs" to rustResult.diarizationMs,
            "modelLoadMs" to rustResult.modelLoadMs,
            "gpuUsed" to rustResult.gpuUsed,
            "audioSec" to rustResult.audioSec,
        ))

        // Carry the native timing breakdown into the result.
        return WhisperRustService.TranscriptionResult(
            success = true,
            segments = segments,
            duration = (rustResult.audioSec * 1000).toLong(),
            processingTime = rustResult.whisperMs,
            speakerCount = if (segments.map { it.speaker }.distinct().size == 0) 1 else segments.map { it.speaker }.distinct().size,
            language = rustResult.language,
            usedGpu = rustResult.gpuUsed,
            modelLoadMs = rustResult.modelLoadMs,
            vadMs = rustResult.vadMs,
            whisperMs = rustResult.whisperMs,
            diarizationMs = rustResult.diarizationMs,
            deviceName = rustResult.deviceName,
        )
    }
}
