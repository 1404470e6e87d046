/*
 * Serializable catalog entry pairing one plan's definition with its credit estimates.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

@Serializable
data class PlanCatalogEntryDto(
    val planDefinition: PlanDefinitionDto,
    val estimates: CreditEstimatesDto
)
