/*
 * Serializable partial text for a session with its audio start and end times; language defaults to
 * null when omitted.
 */
package ai.garvozo

import kotlinx.serialization.Serializable

@Serializable
data class PartialRequest(
    val sessionId: String,
    val text: String,
    val startAudioTimeMs: Long,
    val endAudioTimeMs: Long,
    val language: String? = null,
)
