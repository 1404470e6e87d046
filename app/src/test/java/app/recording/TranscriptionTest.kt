/*
 * Runs end-to-end checks of local transcription on real speech that espeak-ng speaks and sox
 * converts. Each test instance first points the garvozo.dataDir and garvozo.modelDir system
 * properties at a fresh temp folder and the ../stubs folder. Only then does it build an
 * UploadRepository and a TranscriptionEngine with a settings file in that folder, so files placed
 * by the helpers land where the engine looks. Tests that change modelDir midway expect it to be
 * read again on each call. The pipeline test runs the queue, the session observer and a status
 * collector as child coroutines and cancels them once a session loads.
 */
package app.recording

import ai.garvozo.feature.record.service.WhisperRustService
import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import app.recording.ModelCatalog.LocalModel
import app.recording.UploadRepository.Status
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import recording.StoragePaths

/** Local transcription through the LocalWhisper stand-in in stubs/ (needs pocketsphinx, sox, espeak-ng). */
class TranscriptionTest {
    companion object {
        /** A 16 kHz mono 16-bit WAV of [text] spoken by espeak-ng. */
        fun speech(text: String): File {
            val raw = File.createTempFile("speech", ".wav")
            val wav = File.createTempFile("speech16k", ".wav")
            // -s 130 sets espeak-ng's speaking rate in words per minute, and sox then resamples
            // its output.
            run("espeak-ng", "-s", "130", "-w", raw.path, text)
            run("sox", raw.path, "-r", "16000", "-c", "1", "-b", "16", wav.path)
            return wav
        }

        /** Placeholder model files in the library folder of the current data folder. */
        fun placeModels(vararg names: String) = names.forEach {
            File(StoragePaths.libDir().apply { mkdirs() }, it).writeText("placeholder")
        }

        fun placeAllModels() = placeModels("ggml-base.bin", "segmentation-3.0.onnx", "nemo_en_titanet_large.onnx")

        /**
         * check throws IllegalStateException on any nonzero exit code, and inheritIO sends the
         * tool's output to the test log.
         */
        private fun run(vararg command: String) = check(ProcessBuilder(*command).inheritIO().start().waitFor() == 0)
    }

    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own empty data
     * folder.
     */
    private val dataDir = Files.createTempDirectory("data").toFile().also { System.setProperty("garvozo.dataDir", it.path) }
    private val stubs = File("../stubs").absoluteFile.also { System.setProperty("garvozo.modelDir", it.path) }
    private val uploads = UploadRepository()
    private val engine = TranscriptionEngine(SettingsStore(File(dataDir, "settings.preferences_pb")), uploads)

    @Test
    fun transcribesSpeechWithTheSelectedModel() = runBlocking {
        placeAllModels()
        val result = engine.transcribe(speech("hello world, this is the weekly meeting about the budget"))

        assertTrue(result.error, result.success)
        assertTrue(result.segments.isNotEmpty() && result.segments.all { it.text.isNotBlank() && it.speaker == 0 })
        val first = result.segments.first()
        // Only the first segment's timing is checked: a start of 120 passes, 125 fails, and its
        // end must lie after its start and within the reported duration.
        assertTrue(first.start % 10 == 0L && first.end > first.start && first.end <= result.duration)
        assertTrue(result.duration in 2000..10000)
    }

    @Test
    fun failuresAreReportedInTheirOrder() = runBlocking {
        val audio = speech("hello")
        // The !! makes the test fail with an exception when a call unexpectedly reports no error.
        suspend fun error(file: File = audio) = WhisperRustService.transcribe(LocalModel.Base, file).error!!

        // An empty model folder makes the binary the first missing piece, and each later step
        // supplies one more, so the assertions fix the order of the checks: binary, Whisper model,
        // audio file, diarization models.
        System.setProperty("garvozo.modelDir", dataDir.path)
        assertTrue(error().startsWith("LocalWhisper binary not found"))
        System.setProperty("garvozo.modelDir", stubs.path)
        assertTrue(error().startsWith("Whisper model not found"))
        placeModels("ggml-base.bin")
        assertTrue(error(File(dataDir, "none.wav")).startsWith("Audio file not found"))
        assertTrue(error().startsWith("Diarization models not found"))
    }

    @Test
    fun aCrashOnACpuAttemptReachesTheCaller() {
        placeAllModels()
        // A shell script under the binary's name writes to stderr and exits with 3, and the test
        // expects both in the thrown crash exception.
        File(dataDir, "LocalWhisper").apply { writeText("#!/bin/sh\necho boom >&2\nexit 3\n"); setExecutable(true) }
        System.setProperty("garvozo.modelDir", dataDir.path)
        val crash = assertThrows(WhisperRustService.RustProcessCrashException::class.java) {
            runBlocking { WhisperRustService.transcribe(LocalModel.Base, speech("hello")) }
        }
        assertEquals(3, crash.exitCode)
        assertTrue(crash.message!!.contains("boom"))
    }

    @Test
    fun aSentFileGoesFromPendingToDoneAndBecomesTheSession() = runBlocking {
        placeAllModels()
        val queue = SystemAudioUploadQueue(engine, uploads)
        val sessions = SessionStore(uploads)
        val statuses = mutableListOf<Status>()
        val workers = listOf(
            launch { queue.drain() },
            launch { sessions.observe() },
            launch(Dispatchers.Unconfined) { uploads.jobs().collect { jobs -> jobs.forEach { statuses += it.status } } },
        )
        SessionController(engine, this).send(speech("good morning everyone").path, SessionController.FILE)

        // Waits at most 60 seconds for a Loaded state; otherwise withTimeout throws and the test
        // fails.
        val loaded = withTimeout(60_000) { sessions.state().filterIsInstance<UiState.Loaded>().first() }
        // runBlocking waits for its child coroutines, so the test would not return while these
        // still run.
        workers.forEach { it.cancel() }
        // distinct keeps the first occurrence of each status in order, so repeated emissions of
        // one status still match this list.
        assertEquals(listOf(Status.PENDING, Status.TRANSCRIBING, Status.DONE), statuses.distinct())
        assertTrue(loaded.segments.isNotEmpty())
        assertTrue(SystemAudioUploadQueue.folder().listFiles()!!.any { it.name.endsWith(".json") })
    }

    @Test
    fun recordingFromTheInputLineQueuesAWav() {
        System.setProperty("garvozo.inputWav", speech("testing the microphone").path)
        engine.startRecording()
        assertTrue(engine.state.value.isRecording)
        // The input line paces its reads to real time, so this wait yields about 1.5 seconds of
        // audio.
        Thread.sleep(1500)
        engine.stopRecording()

        assertFalse(engine.state.value.isRecording)
        val wav = uploads.jobs().value.single().file
        assertEquals(SystemAudioUploadQueue.folder(), wav.parentFile)
        // 16000 frames per second times 2 bytes per 16-bit mono frame is one second of PCM, so the
        // file must hold more than a second, which the 1.5-second recording gives.
        assertTrue(wav.length() > 16000 * 2)
    }
}
