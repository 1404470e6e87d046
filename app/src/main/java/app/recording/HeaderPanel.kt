/*
 * Shows a loaded session. Segments are grouped per speaker and handed to parseSpeakerSegments,
 * whose entries fill both the counted header line and the list. The title and count share a row
 * with Quit, and each speaker is one list item that holds all of its lines.
 */
package app.recording

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.header_quit
import garvozo.composeapp.generated.resources.header_speakers
import garvozo.composeapp.generated.resources.speaker_format
import garvozo.composeapp.generated.resources.speaker_unknown
import org.jetbrains.compose.resources.stringResource

/** The loaded session: its title, its speakers and their lines, and Quit. */
@Composable
fun HeaderPanel(loaded: UiState.Loaded, onQuit: () -> Unit) {
    // groupBy keeps first-seen order: ids 1, 2, 1 with texts a, b, c give 1 to a and c on two
    // lines, and 2 to b. No custom names are passed, so naming rests on the fallback and format
    // strings.
    val speakers = parseSpeakerSegments(
        segments = loaded.segments.groupBy { it.speakerId.toString() }
            .mapValues { (_, segments) -> segments.joinToString("\n") { it.text } },
        speakerNames = emptyMap(),
        fallbackName = stringResource(Res.string.speaker_unknown),
        speakerFormat = stringResource(Res.string.speaker_format),
    )
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the texts the spare width and pushes Quit to the end of the row.
            Column(Modifier.weight(1f)) {
                Text(loaded.title, style = MaterialTheme.typography.titleLarge)
                Text(stringResource(Res.string.header_speakers, speakers.size))
            }
            Button(onClick = onQuit) { Text(stringResource(Res.string.header_quit)) }
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            items(speakers) { speaker ->
                Text(speaker.speakerName, style = MaterialTheme.typography.titleSmall)
                speaker.segments.forEach { Text(it) }
            }
        }
    }
}
