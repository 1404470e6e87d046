/*
 * Serializable request body that carries only the target workspace id.
 */
package ai.garvozo

import kotlinx.serialization.Serializable

@Serializable
data class MoveSessionRequest(
    val workspaceId: String,
)
