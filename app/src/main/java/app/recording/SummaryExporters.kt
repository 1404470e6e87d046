/*
 * Writes a summary to PDF or Markdown, with its transcript, keywords and partial summaries as
 * optional sections. Both exporters build the same labelled sections through
 * MarkdownExporter.sections. They differ only in how they lay those sections out and write them.
 */
package app.recording

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.PartialSummaryDto
import ai.garvozo.feature.history.data.SummaryDto
import java.io.File

enum class ExportFormat { PDF, MARKDOWN }

/** The words of an export that only the caller knows: section labels and the speaker format. */
data class ExportContext(
    val summaryLabel: String,
    val transcriptLabel: String,
    val keywordsLabel: String,
    val partialsLabel: String,
    val speakerFormat: String,
)

object PdfExporter {
    /** Which sections follow the summary. */
    data class PdfExportOptions(
        val includeTranscript: Boolean = true,
        val includeKeywords: Boolean = true,
        val includePartials: Boolean = true,
    )

    fun export(
        file: File,
        summary: SummaryDto,
        segments: List<TranscriptSegmentDto>,
        keywords: List<HistoryRepository.KeywordMatchDto>,
        partials: List<PartialSummaryDto>,
        speakerNames: Map<Int, String>,
        options: PdfExportOptions,
        context: ExportContext,
    ): Result<File> {
        /**
         * PDF text is plain: each section is its label line followed by its lines, with a blank
         * line between sections. DocumentExporter does the writing, and its Result is returned.
         */
        val sections = MarkdownExporter.sections(summary, segments, keywords, partials, speakerNames, options, context)
        val content = sections.joinToString("\n\n") { (label, lines) -> (listOf(label) + lines).joinToString("\n") }
        return DocumentExporter.export(file, summary.title, file.nameWithoutExtension, content, summary.title, file.name)
    }
}

object MarkdownExporter {
    fun export(
        file: File,
        summary: SummaryDto,
        segments: List<TranscriptSegmentDto>,
        keywords: List<HistoryRepository.KeywordMatchDto>,
        partials: List<PartialSummaryDto>,
        speakerNames: Map<Int, String>,
        options: PdfExporter.PdfExportOptions,
        context: ExportContext,
    ): Result<File> = runCatching {
        // runCatching turns a failed write into a failed Result instead of a throw.
        val sections = sections(summary, segments, keywords, partials, speakerNames, options, context)
        file.writeText(buildString {
            append("# ${summary.title}\n")
            sections.forEachIndexed { index, (label, lines) ->
                append("\n## $label\n\n")
                // Only the first section, the summary, is written as plain lines; every later
                // section is a bullet list.
                lines.forEach { append(if (index == 0) "$it\n" else "- $it\n") }
            }
        })
        file
    }

    /** The summary, then the transcript, keyword and partial-summary sections that [options] keep. */
    internal fun sections(
        summary: SummaryDto,
        segments: List<TranscriptSegmentDto>,
        keywords: List<HistoryRepository.KeywordMatchDto>,
        partials: List<PartialSummaryDto>,
        speakerNames: Map<Int, String>,
        options: PdfExporter.PdfExportOptions,
        context: ExportContext,
    ): List<Pair<String, List<String>>> = buildList {
        add(context.summaryLabel to summary.content.lines())
        // A section whose list is empty is left out even when its option is on, while the summary
        // is always present.
        if (options.includeTranscript && segments.isNotEmpty()) {
            // A speaker without a name gets the format filled with its id: speakerId 1 with
            // "Speaker %d" gives "Speaker 1: Hi".
            add(context.transcriptLabel to segments.map {
                "${speakerNames[it.speakerId] ?: context.speakerFormat.format(it.speakerId)}: ${it.text}"
            })
        }
        if (options.includeKeywords && keywords.isNotEmpty()) {
            add(context.keywordsLabel to keywords.map { "${it.keyword} (${it.count})" })
        }
        if (options.includePartials && partials.isNotEmpty()) {
            add(context.partialsLabel to partials.map {
                "${clock(it.startAudioTimeMs)}-${clock(it.endAudioTimeMs)}: ${it.text}"
            })
        }
    }

    /**
     * Minutes, then seconds padded to two digits: 65_000 ms gives 65000/60000 = 1 and 65000/1000 %
     * 60 = 5, so "1:05".
     */
    private fun clock(ms: Long): String = "%d:%02d".format(ms / 60000, ms / 1000 % 60)
}
