/*
 * Serializable payload holding only the text content of a message.
 */
package ai.garvozo.chat

import kotlinx.serialization.Serializable

@Serializable
data class SendChatMessageRequest(val content: String)
