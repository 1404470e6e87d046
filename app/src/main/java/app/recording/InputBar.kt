/*
 * Keeps the typed path in local remembered state and reports every action through one callback.
 * The receiver tells the actions apart by context alone, since Record and Stop both send empty
 * content.
 */
package app.recording

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.input_hint
import garvozo.composeapp.generated.resources.input_record
import garvozo.composeapp.generated.resources.input_send
import garvozo.composeapp.generated.resources.input_stop
import org.jetbrains.compose.resources.stringResource

/** A path to transcribe, and Record / Stop; each goes to [onSend] with a [SessionController] context. */
@Composable
fun InputBar(onSend: (content: String, context: String) -> Unit) {
    // remember keeps the text across recompositions, but not after the bar leaves the composition.
    var path by remember { mutableStateOf("") }
    Row(
        Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedTextField(
            value = path,
            onValueChange = { path = it },
            modifier = Modifier.weight(1f),
            label = { Text(stringResource(Res.string.input_hint)) },
            singleLine = true,
        )
        // onSend gets the path before the field is cleared. The path is not trimmed, and a field
        // holding only spaces keeps Send disabled.
        Button(onClick = { onSend(path, SessionController.FILE); path = "" }, enabled = path.isNotBlank()) {
            Text(stringResource(Res.string.input_send))
        }
        // Always enabled; whether a recording can start or stop is left to the receiver.
        OutlinedButton(onClick = { onSend("", SessionController.RECORD) }) { Text(stringResource(Res.string.input_record)) }
        OutlinedButton(onClick = { onSend("", SessionController.STOP) }) { Text(stringResource(Res.string.input_stop)) }
    }
}
