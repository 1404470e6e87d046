package app.recording

enum class TranscriptionMode { Local, Cloud }

enum class AudioSource { System, Microphone }

/** A keyword heard at [timeMs] into the recording. */
data class Detection(val keyword: String, val timeMs: Long)

data class SnackbarMessage(val text: String)

data class AudioDevice(val id: String, val name: String)
