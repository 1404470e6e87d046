/*
 * Holds one release record decoded with kotlinx.serialization; only the two release-notes fields
 * may be absent, so they become null.
 */
package ai.garvozo.updates

import kotlinx.serialization.Serializable

@Serializable
data class LatestReleaseDto(
    val version: String,
    val downloadUrl: String,
    val sha256: String,
    val sizeBytes: Long,
    val releaseNotesPt: String? = null,
    val releaseNotesEn: String? = null,
    val publishedAt: String,
)
