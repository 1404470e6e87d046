/*
 * Serializable update-policy record; only minSupportedVersion is required, and the three other
 * fields default to null.
 */
package ai.garvozo.updates

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePolicyDto(
    val minSupportedVersion: String,
    val stronglyRecommendedSinceVersion: String? = null,
    val forceUpdateReasonPt: String? = null,
    val forceUpdateReasonEn: String? = null,
)
