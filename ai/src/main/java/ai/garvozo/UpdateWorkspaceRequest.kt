/*
 * Serializable workspace update; name and color each default to null when absent.
 */
package ai.garvozo

import kotlinx.serialization.Serializable

@Serializable
public data class UpdateWorkspaceRequest(
    val name: String? = null,
    val color: String? = null,
)
