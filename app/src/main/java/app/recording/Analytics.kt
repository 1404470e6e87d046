/*
 * Buffers events in memory under the queue's own lock and writes them only when flush runs, so
 * events tracked but never flushed are lost when the process ends.
 */
package app.recording

import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Product analytics. There is no analytics server: [track] queues an event and [flush] appends
 * the queued events as JSON lines to analytics.jsonl under [AppDirs.dataDir].
 */
object Analytics {
    private val queue = mutableListOf<JsonObject>()

    fun track(name: String, parameters: Map<String, Any?>) {
        // In a map sum the right side wins, so a parameter named event or time replaces the
        // built-in one.
        val event = mapOf("event" to name, "time" to System.currentTimeMillis()) + parameters
        synchronized(queue) { queue += JsonObject(event.mapValues { toJson(it.value) }) }
    }

    fun flush() {
        // Copying and clearing under one lock means an event tracked during the write waits for
        // the next flush, and none is written twice.
        val events = synchronized(queue) { queue.toList().also { queue.clear() } }
        if (events.isEmpty()) return
        val file = File(AppDirs.dataDir(), "analytics.jsonl")
        file.parentFile.mkdirs()
        file.appendText(events.joinToString("") { "$it\n" })
    }

    /**
     * Lists and sets become JSON arrays element by element; maps, strings and every other type
     * become JSON strings through toString.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Collection<*> -> JsonArray(value.map { toJson(it) })
        else -> JsonPrimitive(value.toString())
    }
}

object AnalyticsParams {
    /** The parameters of the close-confirmation events. */
    fun build(
        activeJobCount: Int,
        isRecording: Boolean,
        transcriptionMode: String?,
        isRealtime: Boolean,
        jobStatuses: List<String>,
    ): Map<String, Any?> = mapOf(
        "active_job_count" to activeJobCount,
        "is_recording" to isRecording,
        "transcription_mode" to transcriptionMode,
        "is_realtime" to isRealtime,
        "job_statuses" to jobStatuses,
    )
}
