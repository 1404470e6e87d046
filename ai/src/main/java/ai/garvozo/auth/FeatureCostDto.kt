/*
 * Serializable data holding a string id, an integer credit cost and a unit string.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

@Serializable
data class FeatureCostDto(
    val id: String,
    val creditCost: Int,
    val unit: String,
)
