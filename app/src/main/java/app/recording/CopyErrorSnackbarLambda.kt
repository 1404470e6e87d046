/*
 * Suspending callback that turns a fetched error into an optional copy-to-clipboard offer. It
 * reads the error, sets the shared flag to false, and for non-blank text shows a long snackbar
 * whose action copies that text. The error itself never appears on screen, only the fixed
 * snackbarText.
 */
package app.recording

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches an error message from the [ErrorSource], clears the flag, and when the
 * message isn't blank shows a snackbar whose action copies it to the clipboard.
 */
private class CopyErrorSnackbarLambda(
    private val errorSource: ErrorSource,
    private val snackbarHostState: SnackbarHostState,
    private val snackbarText: String,
    private val actionLabel: String,
    private val clipboard: ClipboardManager,
    private val copiedMessage: String,
    private val state: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val error = errorSource.fetchError()
        // The flag is reset before the blank check, so it is cleared even when no snackbar
        // follows, for example for a null or whitespace-only error.
        state.setFlag(false)
        if (!error.isNullOrBlank()) {
            val action = snackbarHostState.showSnackbar(
                message = snackbarText,
                actionLabel = actionLabel,
                duration = SnackbarDuration.Long,
            )
            if (action == SnackbarResult.ActionPerformed) {
                clipboard.setText(AnnotatedString(error))
                snackbarHostState.showSnackbar(copiedMessage)
            }
        }
    }
}
