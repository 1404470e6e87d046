package app.recording

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** Resets to the first tour each time the flag switches from true to false. */
private class FlagResetCollector(
    private val flag: MutableState<Boolean>,
    private val state: MutableState<Int>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Resets only on a true-to-false change; the flag is stored afterwards so it holds the
        // previous value.
        if (flag.value && !value) setIndex(state, 0)
        flag.value = value
    }
}
