/*
 * Reads an error from errorSource and passes false to setFlag on the shared state. It then offers
 * the error text through a long snackbar; tapping the action copies the text to the clipboard and
 * confirms with copiedMessage. Null or blank errors end the call right after the flag is reset.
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
private class CopyErrorSnackbarRetryLambda(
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
        state.setFlag(false)
        if (!error.isNullOrBlank()) {
            // showSnackbar suspends until the snackbar is dismissed or its action is tapped, so
            // the copy below runs only after the user has responded.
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
