/*
 * Handles each PlanEvent from a flow in turn, and because showSnackbar suspends, a visible
 * snackbar delays handling of the next event. Failures become snackbars through
 * PlanChangeMessages, notices offer to copy their text, and Reload calls onReload. Plan changes
 * fill the __PLAN__ placeholder, and for dated ones also __DATE__, using names looked up by
 * planName in planNames.
 */
package app.recording

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import app.common.PlanType
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to a [PlanEvent]: shows snackbars, offers to copy a notice's text to
 * the clipboard, or requests a data reload.
 */
private class PlanEventCollector(
    private val messages: PlanChangeMessages,
    private val snackbarHostState: SnackbarHostState,
    private val noticeMessage: String,
    private val noticeActionLabel: String,
    private val clipboard: ClipboardManager,
    private val copiedMessage: String,
    private val onReload: () -> Unit,
    private val changedTemplate: String,
    private val datedTemplate: String,
    private val planNames: Map<PlanType, String>,
) : FlowCollector<PlanEvent> {
    override suspend fun emit(value: PlanEvent) {
        when (value) {
            is PlanEvent.Failed -> {
                // A null message, meaning the error has no mapped text, skips the snackbar
                // entirely.
                messages.messageFor(value.error)?.let { snackbarHostState.showSnackbar(it) }
            }
            is PlanEvent.Notice -> if (!value.text.isBlank()) {
                val action = snackbarHostState.showSnackbar(
                    message = noticeMessage,
                    actionLabel = noticeActionLabel,
                    duration = SnackbarDuration.Long,
                )
                // Only an explicit tap on the action copies the notice; a timeout or swipe returns
                // Dismissed and leaves the clipboard untouched.
                if (action == SnackbarResult.ActionPerformed) {
                    clipboard.setText(AnnotatedString(value.text))
                    snackbarHostState.showSnackbar(copiedMessage)
                }
            }
            // Reload shows no snackbar and returns as soon as onReload does.
            PlanEvent.Reload -> onReload()
            is PlanEvent.Changed -> snackbarHostState.showSnackbar(
                changedTemplate.replace("__PLAN__", planName(planNames, value.plan)),
            )
            is PlanEvent.Dated -> snackbarHostState.showSnackbar(
                datedTemplate
                    .replace("__PLAN__", planName(planNames, value.plan))
                    .replace("__DATE__", value.date.formatDate()),
            )
        }
    }
}
