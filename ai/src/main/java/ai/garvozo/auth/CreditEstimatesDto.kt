package ai.garvozo.auth

import kotlinx.serialization.Serializable

/**
 * What a plan's credits buy: minutes of streamed and of batch transcription, and how many
 * documents and summaries remain.
 */
@Serializable
data class CreditEstimatesDto(
    val streamMinutes: Int,
    val batchMinutes: Int,
    val docsRemaining: Int,
    val summariesRemaining: Int,
)
