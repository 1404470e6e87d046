/*
 * Copies the document's content into the editor field and stores the state's pending text, but
 * only while the UI state reports pending text.
 */
package app.recording

import ai.garvozo.feature.documents.data.DocumentDto

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue

class DocumentTextLoader(
    private val dto: DocumentDto,
    private val uiState: State<DocumentUiState>,
    private val textFieldValue: MutableState<TextFieldValue>,
    private val pendingText: MutableState<String?>,
) {
    suspend fun runSuspend() {
        if (uiState.value.isTextPending()) {
            // Null content yields an empty field, and the new value places the cursor at offset
            // zero.
            textFieldValue.value = TextFieldValue(dto.content ?: "")
            pendingText.value = uiState.value.pendingText()
        }
    }
}
