/*
 * Serializable description of a plan's credits, session limits and price; omitted fields decode to
 * defaults of -1 concurrent sessions, zero cents, and cloud enabled.
 */
package ai.garvozo.auth

import app.common.PlanType
import kotlinx.serialization.Serializable

@Serializable
data class PlanDefinitionDto(
    val planType: PlanType,
    val displayName: String,
    val creditsPerCycle: Int,
    val maxSessionSeconds: Int,
    val maxConcurrentSessions: Int = -1,
    val priceUsdCents: Int = 0,
    val cloudEnabled: Boolean = true
)
