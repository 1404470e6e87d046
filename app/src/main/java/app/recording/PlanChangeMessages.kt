/*
 * Maps a PlanChangeError to one of the strings passed in through the constructor. Resource errors
 * are compared with equals against generated string resource keys and return the matching message.
 * Any other key yields null, which PlanEventCollector treats as nothing to show. Date errors
 * instead fill the __DATE__ placeholder of dateMessage with the formatted date. Because every
 * string is supplied up front, the lookup neither suspends nor reads resources.
 */
package app.recording

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.plans_cancel_subscription_error_no_sub
import garvozo.composeapp.generated.resources.plans_cancel_subscription_error_not_billable
import garvozo.composeapp.generated.resources.plans_cancel_subscription_success
import garvozo.composeapp.generated.resources.plans_change_error_generic
import garvozo.composeapp.generated.resources.plans_change_error_no_subscription
import garvozo.composeapp.generated.resources.plans_change_error_not_billable
import garvozo.composeapp.generated.resources.plans_change_error_same_plan
import garvozo.composeapp.generated.resources.plans_pending_cancel_error
import garvozo.composeapp.generated.resources.plans_pending_cancel_nothing
import garvozo.composeapp.generated.resources.plans_pending_cancel_success
import garvozo.composeapp.generated.resources.plans_reactivate_nothing
import garvozo.composeapp.generated.resources.plans_reactivate_success

/** User-facing text for a [PlanChangeError]. */
class PlanChangeMessages(
    private val genericErrorMessage: String,
    private val noSubscriptionMessage: String,
    private val notBillableMessage: String,
    private val samePlanMessage: String,
    private val pendingCancelSuccessMessage: String,
    private val pendingCancelNothingMessage: String,
    private val pendingCancelErrorMessage: String,
    private val cancelSuccessMessage: String,
    private val dateMessage: String,
    private val cancelNoSubMessage: String,
    private val cancelNotBillableMessage: String,
    private val reactivateSuccessMessage: String,
    private val reactivateNothingMessage: String,
    ) {
    /** The snackbar text for the error, or null when there is none. */
    fun messageFor(error: PlanChangeError): String? = when (error) {
        is PlanChangeError.Resource -> when (error.resource) {
            // Twelve keys are mapped here; a resource that matches none of them falls to the else
            // branch and returns null rather than throwing.
            Res.string.plans_change_error_generic -> genericErrorMessage
            Res.string.plans_change_error_no_subscription -> noSubscriptionMessage
            Res.string.plans_change_error_not_billable -> notBillableMessage
            Res.string.plans_change_error_same_plan -> samePlanMessage
            // Success and nothing-to-do outcomes for pending cancel, cancel and reactivate also
            // travel as PlanChangeError resources. They therefore reach the user as snackbars
            // through the same path as real errors.
            Res.string.plans_pending_cancel_success -> pendingCancelSuccessMessage
            Res.string.plans_pending_cancel_nothing -> pendingCancelNothingMessage
            Res.string.plans_pending_cancel_error -> pendingCancelErrorMessage
            Res.string.plans_cancel_subscription_success -> cancelSuccessMessage
            Res.string.plans_cancel_subscription_error_no_sub -> cancelNoSubMessage
            Res.string.plans_cancel_subscription_error_not_billable -> cancelNotBillableMessage
            Res.string.plans_reactivate_success -> reactivateSuccessMessage
            Res.string.plans_reactivate_nothing -> reactivateNothingMessage
            else -> null
        }
        is PlanChangeError.DateError -> dateMessage.replace("__DATE__", error.date.formatDate())
    }
}
