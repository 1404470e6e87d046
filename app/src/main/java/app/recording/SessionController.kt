/*
 * Turns the input bar's text and context into engine calls, and runs each call in its own
 * coroutine on the IO dispatcher.
 */
package app.recording

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Carries out the input bar's actions on the [engine]. */
class SessionController(
    private val engine: TranscriptionEngine,
    private val scope: CoroutineScope,
) {
    companion object {
        /** [send] contexts: content is the path of an audio file to transcribe. */
        const val FILE = "file"
        const val RECORD = "record"
        const val STOP = "stop"
    }

    fun send(content: String, context: String) {
        scope.launch(Dispatchers.IO) {
            // Any context other than RECORD or STOP, FILE included, queues the trimmed content as
            // a file path. Separate sends run concurrently, so the order in which they were called
            // is not guaranteed.
            when (context) {
                RECORD -> engine.startRecording()
                STOP -> engine.stopRecording()
                else -> engine.enqueue(File(content.trim()))
            }
        }
    }
}
