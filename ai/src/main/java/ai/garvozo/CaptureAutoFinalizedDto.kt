package ai.garvozo

import kotlinx.serialization.Serializable

/**
 * Message reported when a capture is finalized automatically.
 *
 * `type` defaults to `"auto_finalized"` and is left out of the encoded
 * output while it keeps that default.
 */
@Serializable
internal data class CaptureAutoFinalizedDto(
  val type: String = "auto_finalized",
  val reason: String,
  val durationSeconds: Long,
)
