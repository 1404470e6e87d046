/*
 * Turns a preferences stream into a stream of local-model strings; each collection wraps the
 * downstream collector in an EnumPrefFlowCollector that maps every snapshot.
 */
package app.recording

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EnumPrefFlow(
    private val source: Flow<Preferences>,
    private val engine: TranscriptionEngine
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(EnumPrefFlowCollector(collector, engine))
    }
}
