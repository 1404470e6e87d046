/*
 * Serializable summary shapes: a full summary whose language may be absent, a summary of one audio
 * span, and a keyword count nested under HistoryRepository.
 */
package ai.garvozo.feature.history.data

import kotlinx.serialization.Serializable

@Serializable
data class SummaryDto(
    val title: String,
    val content: String,
    val language: String? = null,
)

/** A summary of the part of the audio from [startAudioTimeMs] to [endAudioTimeMs]. */
@Serializable
data class PartialSummaryDto(
    val text: String,
    val startAudioTimeMs: Long,
    val endAudioTimeMs: Long,
)

object HistoryRepository {
    /** A keyword and how often the transcript says it. */
    @Serializable
    data class KeywordMatchDto(val keyword: String, val count: Int)
}
