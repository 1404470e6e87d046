package ai.garvozo.auth

import kotlinx.serialization.Serializable

/** Logout request body with an optional refresh token. */
@Serializable
data class LogoutRequestDto(
    val refreshToken: String? = null,
)
