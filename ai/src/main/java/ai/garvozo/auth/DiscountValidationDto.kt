/*
 * Serializable result of checking a discount; only valid is required, other fields default when
 * absent.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

@Serializable
data class DiscountValidationDto(
    val valid: Boolean,
    val errorCode: String? = null,
    val discountType: String? = null,
    val amount: String? = null,
    val currencyCode: String? = null,
    val recurs: Boolean = false,
    val maximumRecurringIntervals: Int? = null
)
