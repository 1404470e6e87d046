package app.recording

import ai.garvozo.WorkspaceDto
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer

/** Decodes a persisted JSON workspace list back into [WorkspaceDto]s.
 *  A missing value or JSON that fails to decode yields an empty list. */
class WorkspaceListFlowCollector(
    private val collector: FlowCollector<List<WorkspaceDto>>,
    private val engine: TranscriptionEngine
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[TranscriptionEngine.Keys.workspaceListKey()]
        val list =
            if (raw == null) {
                emptyList()
            } else {
                try {
                    engine.json.decodeFromString(
                        ListSerializer(WorkspaceDto.serializer()),
                        raw
                    )
                } catch (e: Throwable) {
                    // Decode failures emit an empty list rather than ending the flow with an
                    // exception.
                    emptyList()
                }
            }
        // Emits once per snapshot, even when the decoded list equals the previous one.
        collector.emit(list)
    }
}
