/*
 * Builds a list of font and text pairs, the bold title followed by the wrapped content lines, and
 * lays them out top to bottom. When the next line would fall below the bottom margin, a new page
 * is added and first gets its header and footer. Any failure, including one from PDFBox, comes
 * back as a failed Result, and the document is closed either way.
 */
package app.recording

import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts

/** Writes a document as an A4 PDF. */
object DocumentExporter {
    private const val MARGIN = 56f
    private const val FONT_SIZE = 11f
    private const val LEADING = 15f

    /**
     * [header] at the top and [footer] at the bottom of every page, then [title] and [content],
     * with long lines wrapped and pages added as needed. [name] is the document's subject.
     */
    fun export(file: File, title: String, name: String, content: String?, header: String, footer: String): Result<File> =
        runCatching {
            PDDocument().use { document ->
                document.documentInformation.title = title
                document.documentInformation.subject = name
                val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)
                val bold = PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD)
                // An A4 page is about 595 points wide, so a line may take about 483 points.
                val width = PDRectangle.A4.width - 2 * MARGIN
                // Null content becomes one blank line under the title; the title itself is not
                // wrapped.
                val lines = listOf(bold to title) + (content ?: "").lines().flatMap { wrap(it, font, width) }.map { font to it }
                var stream: PDPageContentStream? = null
                var y = 0f
                for ((lineFont, line) in lines) {
                    // The title ensures at least one line and so one page. The first line sits
                    // near 771 and the limit is 71, so 47 lines fit on a page.
                    if (stream == null || y < MARGIN + LEADING) {
                        stream?.close()
                        val page = PDPage(PDRectangle.A4).also { document.addPage(it) }
                        stream = PDPageContentStream(document, page)
                        write(stream, font, 9f, page.mediaBox.height - MARGIN / 2, header)
                        write(stream, font, 9f, MARGIN / 2, footer)
                        y = page.mediaBox.height - MARGIN - LEADING
                    }
                    write(stream, lineFont, FONT_SIZE, y, line)
                    y -= LEADING
                }
                stream?.close()
                document.save(file)
            }
            file
        }

    private fun write(stream: PDPageContentStream, font: PDFont, size: Float, y: Float, text: String) {
        stream.beginText()
        stream.setFont(font, size)
        stream.newLineAtOffset(MARGIN, y)
        stream.showText(text)
        stream.endText()
    }

    /** Breaks [line] between words so that each piece fits [width]. */
    private fun wrap(line: String, font: PDFont, width: Float): List<String> {
        val pieces = mutableListOf<String>()
        var current = ""
        for (word in line.split(' ')) {
            val candidate = if (current.isEmpty()) word else "$current $word"
            // Font widths come in thousandths of the font size. A word wider than the line on its
            // own stays whole, and an empty line yields one empty piece, so blank lines keep their
            // space.
            if (current.isNotEmpty() && font.getStringWidth(candidate) / 1000 * FONT_SIZE > width) {
                pieces += current
                current = word
            } else {
                current = candidate
            }
        }
        return pieces + current
    }
}
