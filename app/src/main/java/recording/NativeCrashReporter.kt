/*
 * Logs a native crash together with the time it was noticed, in epoch milliseconds.
 */
package recording

object NativeCrashReporter {
    /** Records that the native binary died of a crash signal. */
    fun report() {
        AppLogger.info("native", "LocalWhisper crashed", mapOf("time" to System.currentTimeMillis()))
    }
}
