/*
 * Serializable request body carrying an email and an optional locale, which defaults to null when
 * absent.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequestDto(
    val email: String,
    val locale: String? = null,
)
