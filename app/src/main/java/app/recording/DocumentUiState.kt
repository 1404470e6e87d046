/*
 * Both accessors read text only; the default state has nothing pending.
 */
package app.recording

/** A document screen's state: [text] waits to be put into the editor while it is not null. */
data class DocumentUiState(val text: String? = null) {
    fun isTextPending(): Boolean = text != null

    fun pendingText(): String? = text
}
