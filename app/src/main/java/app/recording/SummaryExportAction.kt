/*
 * Picks the exporter that matches the chosen format, hands it the summary, segments, keywords,
 * partials and speaker names, then shows one snackbar for success or another for failure.
 */
package app.recording

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.PartialSummaryDto
import ai.garvozo.feature.history.data.SummaryDto
import androidx.compose.material3.SnackbarHostState
import java.io.File

/** Exports the summary in the chosen format and reports the outcome in a snackbar. */
private class SummaryExportAction(
    private val format: ExportFormat,
    private val file: File,
    private val summary: SummaryDto,
    private val segments: List<TranscriptSegmentDto>,
    private val keywords: List<HistoryRepository.KeywordMatchDto>,
    private val partials: List<PartialSummaryDto>,
    private val speakerNames: Map<Int, String>,
    private val options: PdfExporter.PdfExportOptions,
    private val context: ExportContext,
    private val snackbarHostState: SnackbarHostState,
    private val successMessage: String,
    private val errorMessage: String,
) {
    suspend fun runExport() {
        // Used as a value, this when must cover every ExportFormat, so a new format needs its own
        // branch here.
        val result =
            when (format) {
                ExportFormat.PDF -> PdfExporter.export(file, summary, segments, keywords, partials, speakerNames, options, context)
                ExportFormat.MARKDOWN -> MarkdownExporter.export(file, summary, segments, keywords, partials, speakerNames, options, context)
            }
        result.onSuccess {
            // The first placeholder takes the file name, so "Saved %s" with report.pdf shows
            // "Saved report.pdf".
            snackbarHostState.showSnackbar(String.format(successMessage, file.name))
        }
        result.onFailure {
            // A missing error message becomes an empty string, so the snackbar never shows the
            // word "null".
            snackbarHostState.showSnackbar(String.format(errorMessage, it.message.orEmpty()))
        }
    }
}
