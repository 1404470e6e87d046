/*
 * Serializable OTP send reply; missing fields decode as "sent" and 60 seconds.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

@Serializable
internal data class OtpResponseDto(
    val status: String = "sent",
    val resendCooldownSeconds: Int = 60,
)
