/*
 * Serializable token response holding access and refresh tokens, their expiry, and the user.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

/**
 * If tokenType is missing from decoded input, it takes the value Bearer.
 */
@Serializable
internal data class TokenResponseDto(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Long,
    val tokenType: String = "Bearer",
    val user: AuthUserDto,
)
