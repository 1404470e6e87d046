/*
 * Declares the outcomes of a plan change that the screen reacts to, plus helpers that turn a plan
 * and a date into display text.
 */
package app.recording

import app.common.PlanType
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import org.jetbrains.compose.resources.StringResource

/** Why a plan change did not go through, or its outcome, as the user is told it. */
sealed interface PlanChangeError {
    /**
     * A message that is given as a string resource.
     */
    data class Resource(val resource: StringResource) : PlanChangeError

    /** The change takes effect on [date]. */
    data class DateError(val date: LocalDate) : PlanChangeError
}

sealed interface PlanEvent {
    /**
     * The change did not go through; [error] holds what the user is shown.
     */
    data class Failed(val error: PlanChangeError) : PlanEvent

    /** A notice whose [text] the user may copy. */
    data class Notice(val text: String) : PlanEvent

    data object Reload : PlanEvent

    /**
     * A change to [plan] that carries no date, unlike Dated.
     */
    data class Changed(val plan: PlanType) : PlanEvent

    /** The change to [plan] takes effect on [date]. */
    data class Dated(val plan: PlanType, val date: LocalDate) : PlanEvent
}

/** The plan's display name, else its entry name in title case. */
fun planName(planNames: Map<PlanType, String>, plan: PlanType): String =
    planNames[plan] ?: plan.name.lowercase().replaceFirstChar { it.uppercase() }

/** The date in the user's locale, medium length. */
fun LocalDate.formatDate(): String = format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
