/*
 * Function value that ignores its argument and always returns null.
 */
package app.recording

internal object NullResultFunction : (Any?) -> Nothing? {
    override fun invoke(msg: Any?): Nothing? = null
}
