/*
 * Serializable document with a required name; title and content decode as null when absent.
 */
package ai.garvozo.feature.documents.data

import kotlinx.serialization.Serializable

@Serializable
data class DocumentDto(
    val name: String,
    val title: String? = null,
    val content: String? = null,
)
