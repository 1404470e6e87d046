/*
 * Emits the workspace-id value from each preferences snapshot, or null when that key is absent.
 */
package app.recording

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class StringPrefFlowCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) = collector.emit(value[TranscriptionEngine.Keys.workspaceIdKey()])
}
