/*
 * A function object that ignores its argument and always returns null.
 */
package app.recording

object NullFunction : (Any?) -> Nothing? {
    override fun invoke(obj: Any?): Nothing? = null
}
