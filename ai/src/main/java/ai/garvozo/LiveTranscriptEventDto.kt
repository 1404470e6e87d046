/*
 * Serializable live transcript update holding segments and a finality flag, with type defaulting
 * to "transcript".
 */
package ai.garvozo

import kotlinx.serialization.Serializable

@Serializable
data class LiveTranscriptEventDto(
    val type: String = "transcript",
    val segments: List<TranscriptSegmentDto>,
    val isFinal: Boolean,
)
