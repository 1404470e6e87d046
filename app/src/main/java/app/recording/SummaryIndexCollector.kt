package app.recording

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** Selects the tour whose index matches each emitted tour id. */
private class SummaryIndexCollector(
    private val state: MutableState<Int>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null ids and ids with no matching tour leave the current selection unchanged.
        if (value == null) return
        val idx = TourDefinitions.tourIndexForButton(value) ?: return
        setIndex(state, idx)
    }
}
