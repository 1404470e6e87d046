/*
 * Serializable workspace record whose color, default flag and session count take defaults when
 * missing.
 */
package ai.garvozo

import kotlinx.serialization.Serializable

@Serializable
data class WorkspaceDto(
    val id: String,
    val name: String,
    val color: String? = null,
    val isDefault: Boolean = false,
    val sessionCount: Int = 0,
)
