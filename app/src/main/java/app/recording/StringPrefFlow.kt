/*
 * Turns a preferences stream into a stream of the stored workspace id, handing each snapshot to
 * StringPrefFlowCollector.
 */
package app.recording

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringPrefFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(StringPrefFlowCollector(collector))
    }
}
