/*
 * Serializable body pairing an email with its code; both fields are required.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

@Serializable
internal data class OtpVerifyRequestDto(
    val email: String,
    val code: String,
)
