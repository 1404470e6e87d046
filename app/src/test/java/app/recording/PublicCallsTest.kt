/*
 * Calls the program's public helpers directly, using temporary files: the OS key vault, the
 * preference flows, document and summary exports, plan-change messages and speaker parsing. PDFs
 * are read back through PDFBox text extraction.
 */
package app.recording

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.WorkspaceDto
import ai.garvozo.data.KeyVaultUnavailableException
import ai.garvozo.feature.documents.data.DocumentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.PartialSummaryDto
import ai.garvozo.feature.history.data.SummaryDto
import androidx.compose.material3.SnackbarHostState
import androidx.datastore.preferences.core.edit
import com.github.javakeyring.Keyring
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.plans_reactivate_nothing
import garvozo.composeapp.generated.resources.tour_hint
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class PublicCallsTest {
    /**
     * One temporary folder that all tests of an instance share.
     */
    private val dir = Files.createTempDirectory("calls").toFile()

    /**
     * Gives the extracted text and the page count, and closes the document afterwards.
     */
    private fun pdfText(file: File) = Loader.loadPDF(file).use { PDFTextStripper().getText(it) to it.numberOfPages }

    @Test
    fun keyVaultKeepsTheKeyInTheOsVault() {
        // Removes any key left over from an earlier run; runCatching ignores the case where none
        // exists.
        runCatching { Keyring.create().deletePassword("ai.garvozo.app", "master_encryption_key") }
        val vault = OsKeyVault(dir)
        assertNull(vault.loadKey())
        vault.storeKey("secret-1")
        // A new instance on the same folder reads the key that the first instance stored.
        assertEquals("secret-1", OsKeyVault(dir).loadKey())

        Keyring.create().deletePassword("ai.garvozo.app", "master_encryption_key")
        // Once a key has been stored through this folder, losing the OS entry makes loadKey throw
        // instead of returning null.
        assertThrows(KeyVaultUnavailableException::class.java) { OsKeyVault(dir).loadKey() }
    }

    @Test
    fun settingFlowsReadTheSettingsStore() = runBlocking {
        val settings = SettingsStore(File(dir, "settings.preferences_pb"))
        val engine = TranscriptionEngine(settings, UploadRepository())
        // Writes or removes the local_model setting, then reads the first value that EnumPrefFlow
        // gives.
        suspend fun model(stored: String?): String? {
            settings.edit { if (stored == null) it.remove(TranscriptionEngine.Keys.localModelKey()) else it[TranscriptionEngine.Keys.localModelKey()] = stored }
            return EnumPrefFlow(settings.data, engine).first()
        }
        assertEquals("small", model("small"))
        // Labels and entry names come back as the id. An unknown value passes through unchanged,
        // and a removed setting gives null.
        assertEquals("large-v3-turbo", model("Whisper Large v3 Turbo"))
        assertEquals("large-v3-turbo", model("LargeV3Turbo"))
        assertEquals("whisper-9", model("whisper-9"))
        assertNull(model(null))
        // The setting was removed just above, so the engine falls back to Base.
        assertEquals(ModelCatalog.LocalModel.Base, engine.selectedModel())

        settings.edit { it[TranscriptionEngine.Keys.workspaceIdKey()] = "ws-2" }
        assertEquals("ws-2", StringPrefFlow(settings.data).first())

        settings.edit { it[TranscriptionEngine.Keys.workspaceListKey()] = """[{"id":"w1","name":"Team"}]""" }
        assertEquals(listOf(WorkspaceDto("w1", "Team")), WorkspaceListFlow(settings.data, engine).first())
        settings.edit { it[TranscriptionEngine.Keys.workspaceListKey()] = """[{"id":"w1"}]""" }
        // An entry without a name yields an empty list rather than a failure.
        assertEquals(emptyList<WorkspaceDto>(), WorkspaceListFlow(settings.data, engine).first())
    }

    @Test
    fun documentExportWritesAPdfAndTellsTheUser() = runBlocking {
        val file = File(dir, "notes.pdf")
        // 80 long lines, so that the content spans more than one page.
        val content = (1..80).joinToString("\n") { "Line $it " + "word ".repeat(30) }
        val snackbar = SnackbarHostState()
        // The effect is launched, then cancelled once its message shows; "Saved %s" gets filled
        // with the file name.
        val effect = launch { ExportResultEffect(file, DocumentDto("notes", "Minutes", content), "HEAD", "FOOT", snackbar, "Saved %s", "Failed: %s").runSuspend() }
        assertEquals("Saved notes.pdf", withTimeout(10_000) { waitForSnackbar(snackbar) })
        effect.cancel()

        val (text, pages) = pdfText(file)
        assertTrue(pages > 1)
        assertTrue(text.contains("HEAD") && text.contains("FOOT") && text.contains("Minutes") && text.contains("Line 80"))
        // The header text appears once on every page.
        assertEquals(pages, Regex("HEAD").findAll(text).count())
    }

    private suspend fun waitForSnackbar(state: SnackbarHostState): String {
        // Polls every 10 ms, and the caller's withTimeout bounds the wait.
        while (state.currentSnackbarData == null) kotlinx.coroutines.delay(10)
        return state.currentSnackbarData!!.visuals.message
    }

    @Test
    fun summaryExportersWriteEverySection() {
        val context = ExportContext("Summary", "Transcript", "Keywords", "Partials", "Speaker %d")
        // Inputs that both exports share; arg casts each one back to its parameter type.
        val args = listOf(
            SummaryDto("Weekly", "We agreed on the budget."),
            listOf(TranscriptSegmentDto(0, "Hello all", 0), TranscriptSegmentDto(1, "Hi", 900)),
            listOf(HistoryRepository.KeywordMatchDto("budget", 3)),
            listOf(PartialSummaryDto("Opening", 0, 65_000)),
            mapOf(0 to "Ana"),
        )
        @Suppress("UNCHECKED_CAST")
        fun <T> arg(i: Int) = args[i] as T

        val pdf = File(dir, "s.pdf")
        PdfExporter.export(pdf, arg(0), arg(1), arg(2), arg(3), arg(4), PdfExporter.PdfExportOptions(), context).getOrThrow()
        val (text, _) = pdfText(pdf)
        // Speaker 0 shows its name and speaker 1 the format, and the partial spans 0 to 65 000 ms.
        listOf("Weekly", "We agreed on the budget.", "Ana: Hello all", "Speaker 1: Hi", "budget (3)", "0:00-1:05: Opening")
            .forEach { assertTrue(it, text.contains(it)) }

        val md = File(dir, "s.md")
        val noTranscript = PdfExporter.PdfExportOptions(includeTranscript = false)
        MarkdownExporter.export(md, arg(0), arg(1), arg(2), arg(3), arg(4), noTranscript, context).getOrThrow()
        // Without the transcript, the summary stays plain text and the other sections are bullets.
        assertEquals(
            "# Weekly\n\n## Summary\n\nWe agreed on the budget.\n\n## Keywords\n\n- budget (3)\n\n## Partials\n\n- 0:00-1:05: Opening\n",
            md.readText(),
        )
    }

    @Test
    fun planChangeMessagesPickTheText() {
        val texts = (1..13).map { "m$it" }
        // The ninth text is a template with two date markers, and the others are just m1 to m13.
        val messages = PlanChangeMessages(texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], texts[6], texts[7],
            "Changes on __DATE__ (__DATE__)", texts[9], texts[10], texts[11], texts[12])
        assertEquals("m13", messages.messageFor(PlanChangeError.Resource(Res.string.plans_reactivate_nothing)))
        // A resource that the messages do not know gives null.
        assertNull(messages.messageFor(PlanChangeError.Resource(Res.string.tour_hint)))
        val date = LocalDate.of(2026, 3, 4)
        // Every date marker is replaced by the localized date.
        assertEquals("Changes on ${date.formatDate()} (${date.formatDate()})", messages.messageFor(PlanChangeError.DateError(date)))
    }

    @Test
    fun speakerIdsFallBack() {
        // A known name wins, then a "Speaker N" label, then the fallback.
        assertEquals(7, resolveSpeakerId("alice", mapOf("alice" to 7), 0))
        assertEquals(4, resolveSpeakerId("Speaker 4", emptyMap(), 0))
        assertEquals(9, resolveSpeakerId("someone", emptyMap(), 9))
        // Keys that are not integers are dropped.
        assertEquals(mapOf(1 to "Ana"), toIntKeyMap(mapOf("1" to "Ana", "x" to "Bo")))

        // Negative ids are kept with the unknown name, blank lines and speaker labels are removed,
        // and the non-numeric key is dropped.
        val segments = parseSpeakerSegments(
            mapOf("-1" to "huh", "0" to "Ana: hi\n\nbye", "2" to "Speaker 2: yes", "x" to "dropped"),
            mapOf(0 to "Ana"), "Unknown", "Speaker %d",
        )
        assertEquals(
            listOf(SpeakerSegment(-1, "Unknown", listOf("huh")), SpeakerSegment(0, "Ana", listOf("hi", "bye")),
                SpeakerSegment(2, "Speaker 2", listOf("yes"))),
            segments,
        )
    }
}
