/*
 * Serializable account-deletion request body carrying a single required confirm string.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

@Serializable
data class AccountDeleteRequestDto(
    val confirm: String,
)
