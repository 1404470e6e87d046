/*
 * Serializable per-session telemetry: a backend name, a GPU flag, four Long timings for VAD,
 * Whisper, diarization and model load, and the audio duration as a Double.
 */
package ai.garvozo

import kotlinx.serialization.Serializable

@Serializable
data class SessionLocalTelemetryDto(
    val backendUsed: String,
    val gpuUsed: Boolean,
    val vadMs: Long,
    val whisperMs: Long,
    val diarizationMs: Long,
    val modelLoadMs: Long,
    val audioDurationSec: Double,
)
