package app.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Subscription plan; serialised by entry name. */
@Serializable
@SerialName("ai.garvozo.auth.PlanType")
enum class PlanType {
    /**
     * Entries are stored by name, so renaming one breaks decoding existing data.
     */
    FREE,
    LITE,
    PRO,
}
