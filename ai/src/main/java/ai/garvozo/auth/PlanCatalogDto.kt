/*
 * Serializable plan catalog holding one required list of entries, public outside the module.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable

@Serializable
data class PlanCatalogDto(
    val plans: List<PlanCatalogEntryDto>,
)
