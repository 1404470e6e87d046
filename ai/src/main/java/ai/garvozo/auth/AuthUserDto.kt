/*
 * Carries a user record through kotlinx serialization, where only id is required and the other
 * fields may be absent.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

/**
 * A missing aud field decodes to "authenticated", while the other missing optional fields decode
 * to null.
 */
@Serializable
data class AuthUserDto(
  val id: String,
  val email: String? = null,
  val createdAt: String? = null,
  /** Identity provider used to authenticate. */
  val provider: String? = null,
  val displayName: String? = null,
  val avatarUrl: String? = null,
  val aud: String = "authenticated"
)
