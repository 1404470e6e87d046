/*
 * Gives the screen the engine's record state and passes the stop action on to the engine.
 */
package app.recording

import kotlinx.coroutines.flow.StateFlow

class RecordingViewModel(private val engine: TranscriptionEngine) {
    val state: StateFlow<RecordState> = engine.state

    fun stopRecording() = engine.stopRecording()
}
