/*
 * Drives the real application in its own thread and checks what closing does with nothing running,
 * with a queued job, and while recording. Each test points the data folder at a new temporary
 * directory. Controls are found through the AWT accessibility tree on the event thread, and the
 * analytics events the app writes are read back as JSON lines.
 */
package app.recording

import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.window.awaitApplication
import java.awt.Window
import java.awt.event.WindowEvent
import java.io.File
import java.nio.file.Files
import javax.accessibility.AccessibleContext
import javax.accessibility.AccessibleRole
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin

/** Runs the program's composition root in a real window (needs a display, such as Xvfb). */
class AppWindowTest {
    /**
     * JUnit builds a new instance for each test, so each test sets its own data folder before
     * startApp runs.
     */
    private val dataDir = Files.createTempDirectory("app").toFile().also { System.setProperty("garvozo.dataDir", it.path) }
    /**
     * Empty when no event has been written yet.
     */
    private val events get() = File(dataDir, "analytics.jsonl").takeIf { it.exists() }?.readLines() ?: emptyList()

    @After
    fun tearDown() {
        Window.getWindows().forEach { SwingUtilities.invokeAndWait { it.dispose() } }
        // Frees the global Koin context so that the next startApp can start one again.
        stopKoin()
        System.clearProperty("garvozo.modelDir")
    }

    /**
     * awaitApplication returns only when the application exits, so joining this thread shows
     * whether the app has quit.
     */
    private fun startApp(): Thread = thread { runBlocking { awaitApplication { AppWindow.appContent(this) } } }

    private fun <T : Any> waitFor(what: () -> T?): T {
        // Up to 200 tries 50 ms apart, about 10 s in all, each run on the event thread.
        repeat(200) { onEdt(what)?.let { return it }; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    private fun <T> onEdt(block: () -> T): T {
        var result: T? = null
        SwingUtilities.invokeAndWait { result = block() }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun requestClose() {
        val window = waitFor { Window.getWindows().firstOrNull { it is ComposeWindow && it.isShowing } }
        // Sends the same event as the window's close button does, so the app's own close handling
        // runs.
        onEdt { window.dispatchEvent(WindowEvent(window, WindowEvent.WINDOW_CLOSING)) }
    }

    /** The last accessible node (Compose's semantics, so a dialog's first) whose name starts with [name], in a showing window. */
    private fun accessible(name: String, role: AccessibleRole? = null): AccessibleContext {
        // Searches depth first, trying children from last to first, and matches on the name prefix
        // and, when given, the role.
        fun find(context: AccessibleContext): AccessibleContext? =
            if (context.accessibleName?.startsWith(name) == true && (role == null || context.accessibleRole == role)) context
            else (context.accessibleChildrenCount - 1 downTo 0).firstNotNullOfOrNull { index ->
                context.getAccessibleChild(index)?.accessibleContext?.let { find(it) }
            }
        return waitFor { Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { find(it.accessibleContext) } }
    }

    private fun click(button: String) {
        val context = accessible(button, AccessibleRole.PUSH_BUTTON)
        // Action 0 of a push button is its click.
        onEdt { context.accessibleAction.doAccessibleAction(0) }
    }

    @Test
    fun closingWithNothingInFlightExitsWithoutAnEvent() {
        val app = startApp()
        requestClose()
        // Waits at most 10 s. By then the app must have exited, and closing with nothing running
        // must have recorded no event.
        app.join(10_000)
        assertFalse(app.isAlive)
        Analytics.flush()
        assertTrue(events.isEmpty())
    }

    @Test
    fun closingWithAJobInFlightAsksFirst() {
        // A LocalWhisper whose child, holding the output pipe, sleeps for a long time.
        val models = Files.createTempDirectory("models").toFile().also { System.setProperty("garvozo.modelDir", it.path) }
        // The fake binary writes the background sleep's pid here once it has started, which shows
        // that the job has reached the binary.
        val pidFile = File(models, "sleep.pid")
        File(models, "LocalWhisper").apply { writeText("#!/bin/sh\nsleep 600 & echo $! > ${pidFile.path}\nwait\n"); setExecutable(true) }
        TranscriptionTest.placeAllModels()
        val app = startApp()
        // This is non-null only once the app has started Koin.
        val engine = waitFor { GlobalContext.getOrNull()?.get<TranscriptionEngine>() }
        // enqueue copies a.wav into the queue folder under a timestamped name.
        engine.enqueue(File(dataDir, "a.wav").apply { writeText("audio") })
        val sleeper = waitFor { pidFile.takeIf { it.length() > 0 }?.readText()?.trim()?.toLong() }

        requestClose()
        assertNotNull(accessible("1 transcription job(s) are still running"))
        Analytics.flush()
        // Asking records exactly one event, and that event carries the number of running jobs.
        assertTrue(events.single().contains("\"event\":\"app_close_prompted\""))
        assertTrue(events.single().contains("\"active_job_count\":1"))

        // Declining keeps the app running and adds an event with abandoned false.
        click("Keep working")
        Thread.sleep(500)
        assertTrue(app.isAlive)
        Analytics.flush()
        assertTrue(events.last().contains("\"abandoned\":false"))

        // With a session loaded, the header panel's Quit asks too.
        val done = File(dataDir, "b.wav").apply { writeText("audio"); File(dataDir, "b.json").writeText("[]") }
        GlobalContext.get().get<UploadRepository>().run { add(done); update(done, UploadRepository.Status.DONE) }
        // The first Quit is the header panel's; the second confirms in the dialog that the first
        // one opens.
        click("Quit")
        assertNotNull(accessible("1 transcription job(s) are still running"))
        click("Quit")
        app.join(5_000)
        assertFalse(app.isAlive)
        // Killed: gone, or a zombie that init has not reaped yet.
        assertTrue(runCatching { File("/proc/$sleeper/stat").readText().substringAfterLast(") ").startsWith("Z") }.getOrDefault(true))
        // The abandoned job's audio copy stays in the queue, and b.wav was never copied there.
        assertTrue(File(dataDir, "queue").list()!!.single().endsWith("a.wav"))
        // Two prompts and two resolutions: one chose to keep working and one abandoned the job.
        assertEquals(4, events.size)
        assertTrue(events.last().contains("\"event\":\"app_close_resolved\""))
        assertTrue(events.last().contains("\"abandoned\":true"))
    }

    @Test
    fun closingWhileRecordingStopsTheRecordingOnConfirm() {
        System.setProperty("garvozo.inputWav", TranscriptionTest.speech("one two three").path)
        val app = startApp()
        val engine = waitFor { GlobalContext.getOrNull()?.get<TranscriptionEngine>() }
        engine.startRecording()
        // Gives the writer a second to capture audio before the close.
        Thread.sleep(1000)

        requestClose()
        assertNotNull(accessible("A recording is in progress. Quitting stops it; the audio is kept and transcribed on this computer"))
        click("Quit")
        app.join(10_000)
        assertFalse(app.isAlive)
        assertFalse(engine.state.value.isRecording)
        // The file is larger than the 44-byte header of a PCM WAV, so recorded audio was kept and
        // queued.
        assertTrue(File(dataDir, "queue").listFiles()!!.single().length() > 44)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun clickingAChipShowsItsTourCard() = runComposeUiTest {
        setContent { AppTheme { EmptyState() } }
        onNodeWithText("Transcript").performClick()
        onNodeWithText("The full transcript, grouped by speaker, made on this computer.").assertExists()
    }
}
