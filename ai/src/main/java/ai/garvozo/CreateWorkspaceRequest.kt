package ai.garvozo

import kotlinx.serialization.Serializable

/**
 * Request body for creating a workspace. `color` is optional and is left
 * out of the encoded output when it is null.
 */
@Serializable
internal data class CreateWorkspaceRequest(
  val name: String,
  val color: String? = null,
)
