/*
 * Small value types and enums that the recording screens and their services share.
 */
package app.recording

enum class TranscriptionMode { Local, Cloud }

enum class AudioSource { System, Microphone }

/** A keyword heard at [timeMs] into the recording. */
data class Detection(val keyword: String, val timeMs: Long)

data class SnackbarMessage(val text: String)

data class AudioDevice(val id: String, val name: String)

/** Where an error message that the user may copy comes from. */
fun interface ErrorSource {
    /**
     * This call may suspend, and a null result means there is no message.
     */
    suspend fun fetchError(): String?
}

/** A list entry that can be picked by its [id]. */
data class ItemSelection(val id: String)
