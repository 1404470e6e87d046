/*
 * Maps each preferences snapshot to a local-model string. An absent key emits null, a value that
 * resolves to a LocalModel emits its stored form, and any other value passes through unchanged.
 */
package app.recording

import androidx.datastore.preferences.core.Preferences
import app.recording.ModelCatalog.LocalModel
import kotlinx.coroutines.flow.FlowCollector

class EnumPrefFlowCollector(
    private val collector: FlowCollector<String?>,
    private val engine: TranscriptionEngine
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val name = value[TranscriptionEngine.Keys.localModelKey()] ?: return collector.emit(null)

        // Resolve by name, then label, then enum constant; fall back to the raw value.
        val fromName =
            LocalModel.fromName(name)
                ?: LocalModel.fromLabel(name)
                ?: engine.runCatching { LocalModel.valueOf(name) }.getOrNull()

        // Unresolved values are emitted raw rather than dropped, so an unknown entry still reaches
        // collectors.
        val out = fromName?.storedValue() ?: name
        collector.emit(out)
    }
}
