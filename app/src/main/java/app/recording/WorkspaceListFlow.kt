/*
 * Turns a preferences stream into workspace lists; each collection passes snapshots to
 * WorkspaceListFlowCollector, which decodes them with the engine's JSON settings.
 */
package app.recording

import ai.garvozo.WorkspaceDto
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

class WorkspaceListFlow(
    private val source: Flow<Preferences>,
    private val engine: TranscriptionEngine
) : Flow<List<WorkspaceDto>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<WorkspaceDto>>) {
        source.collect(WorkspaceListFlowCollector(collector, engine))
    }
}
