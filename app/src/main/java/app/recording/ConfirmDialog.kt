/*
 * Shows an alert dialog for as long as it stays in composition; the dialog never hides itself. The
 * cancel button and a dismiss request both call onDismiss, and confirming calls only onConfirm, so
 * the caller must remove the dialog there too.
 */
package app.recording

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.close_confirm_cancel
import org.jetbrains.compose.resources.stringResource

enum class DialogSeverity { Info, Warning }

/** Asks to confirm an action; a warning shows its title in the error colour. */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    severity: DialogSeverity,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    confirmLabel: String,
) {
    // Info leaves the title colour unspecified, so the title takes the dialog's default text
    // colour.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(title, color = if (severity == DialogSeverity.Warning) MaterialTheme.colorScheme.error else Color.Unspecified)
        },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(Res.string.close_confirm_cancel)) } },
    )
}
