/*
 * Serializable transcript segment with speaker number, text, millisecond start and optional end
 * time.
 */
package ai.garvozo

import kotlinx.serialization.Serializable

@Serializable
public data class TranscriptSegmentDto(
    val speakerId: Int,
    val text: String,
    val startTimeMs: Long,
    val endTimeMs: Long? = null,
)
