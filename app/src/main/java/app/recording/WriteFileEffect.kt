/*
 * Writes the document's raw content to a file and reports success with the file name or failure
 * with the exception message.
 */
package app.recording

import ai.garvozo.feature.documents.data.DocumentDto

import androidx.compose.material3.SnackbarHostState

import java.io.File

class WriteFileEffect(
    private val dto: DocumentDto,
    private val file: File,
    private val snackbarHostState: SnackbarHostState,
    private val successMessage: String,
    private val errorMessage: String,
) {
    suspend fun runSuspend() {
        try {
            val text = dto.content ?: ""
            // writeText encodes as UTF-8 and replaces existing contents; any exception here skips
            // the success snackbar.
            file.writeText(text)
            snackbarHostState.showSnackbar(successMessage.format(file.name))
        } catch (e: Exception) {
            snackbarHostState.showSnackbar(errorMessage.format(e.message ?: ""))
        }
    }
}
