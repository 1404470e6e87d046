/*
 * Serializable token request body: a required grant type plus optional code, verifier, redirect
 * and refresh token fields.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

@Serializable
internal data class TokenRequestDto(
    val grantType: String,
    val code: String? = null,
    val codeVerifier: String? = null,
    val redirect: String? = null,
    val refreshToken: String? = null,
)
