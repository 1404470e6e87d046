/*
 * A data type for one speaker's lines, and the parser that strips speaker labels from that
 * speaker's text.
 */
package app.recording

/** One speaker's lines in a transcript. */
data class SpeakerSegment(val speakerId: Int, val speakerName: String, val segments: List<String>)

object SegmentTextParser {
    /**
     * Splits one speaker's text into its non-blank lines, dropping a leading "<speaker>: " label
     * that names a speaker of [speakerNames] or one in [speakerFormat] (such as "Speaker %d").
     */
    fun parse(text: String, speakerNames: Map<Int, String>, speakerFormat: String): List<String> {
        // Escapes the format as literal text and reopens it at %d for digits, so "Speaker %d"
        // matches "Speaker 12" but not "Speaker x".
        val formatLabel = Regex(Regex.escape(speakerFormat).replace("%d", "\\E\\d+\\Q"))
        return text.lines().map { it.trim() }.filter { it.isNotEmpty() }.map { line ->
            val label = line.substringBefore(": ", "")
            if (label.isNotEmpty() && (label in speakerNames.values || formatLabel.matches(label))) {
                line.substringAfter(": ").trim()
            } else {
                line
            }
        }
    }
}
