/*
 * Serializable credit counts for one cycle, with derived remaining-balance checks.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

/** Credit usage within the current cycle. */
@Serializable
data class CreditMeterDto(
    val consumed: Int,
    val pending: Int,
    val limit: Int,  // negative = unlimited
    val cycleStartedAt: String?,
    val cycleEndsAt: String?
) {
    /**
     * Pending counts against the limit; limit 10, consumed 7, pending 5 clamps to 0.
     */
    val remaining: Int get() = if (limit < 0) Int.MAX_VALUE else maxOf(0, limit - consumed - pending)
    val isUnlimited: Boolean get() = limit < 0
}
