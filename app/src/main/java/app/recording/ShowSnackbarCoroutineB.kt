/*
 * Shows one fixed message in the given snackbar host and suspends until it is dismissed.
 */
package app.recording

import androidx.compose.material3.SnackbarHostState

class ShowSnackbarCoroutineB(
    private val snackbarHostState: SnackbarHostState,
    private val message: String,
) {
    suspend fun runSuspend() {
        snackbarHostState.showSnackbar(message)
    }
}
