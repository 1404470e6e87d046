/*
 * Serializable data for one chat message within a session.
 */
package ai.garvozo.chat

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing creditCost takes its default of zero.
 */
@Serializable
data class ChatMessageDto(
    val id: String,
    val sessionId: String,
    val role: String,
    val content: String,
    val creditCost: Int = 0,
    val createdAt: String,
)
