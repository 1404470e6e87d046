/*
 * Exports a document to a file and reports the outcome in a snackbar. The title falls back to the
 * document's name, and the header and footer pass through unchanged.
 */
package app.recording

import ai.garvozo.feature.documents.data.DocumentDto

import androidx.compose.material3.SnackbarHostState

import java.io.File

class ExportResultEffect(
    private val file: File,
    private val dto: DocumentDto,
    private val header: String,
    private val footer: String,
    private val snackbarHostState: SnackbarHostState,
    private val successMessage: String,
    private val errorMessage: String,
) {
    suspend fun runSuspend() {
        // The exporter reports failures through its returned Result.
        val result = DocumentExporter.export(
            file = file,
            title = dto.title ?: dto.name,
            name = dto.name,
            content = dto.content,
            header = header,
            footer = footer
        )
        // showSnackbar suspends until the message is dismissed, so runSuspend returns only after
        // the snackbar leaves the screen.
        result.onSuccess {
            snackbarHostState.showSnackbar(successMessage.format(file.name))
        }
        result.onFailure { e ->
            snackbarHostState.showSnackbar(errorMessage.format(e.message ?: ""))
        }
    }
}
