/*
 * Wraps an update-check reply in which latest may be missing or null, but policy must be present.
 */
package ai.garvozo.updates

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCheckResponseDto(
    val latest: LatestReleaseDto? = null,
    val policy: UpdatePolicyDto,
)
