/*
 * Logs info messages and caught errors, one line each, with optional fields appended.
 */
package recording

/** One log line per call on stderr: the tag or the error, then the fields as key=value. */
object AppLogger {
    fun info(tag: String, message: String, fields: Map<String, Any?> = emptyMap()) {
        System.err.println("[$tag] $message${format(fields)}")
    }

    fun error(throwable: Throwable, fields: Map<String, Any?> = emptyMap()) {
        System.err.println("[error] ${throwable.javaClass.simpleName}: ${throwable.message}${format(fields)}")
    }

    /**
     * Each field adds " key=value": info("queue", "no such audio file", mapOf("path" to "a.wav"))
     * prints "[queue] no such audio file path=a.wav".
     */
    private fun format(fields: Map<String, Any?>): String =
        fields.entries.joinToString("") { (key, value) -> " $key=$value" }
}
