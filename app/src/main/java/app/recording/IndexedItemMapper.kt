package app.recording

// Maps items[index] and applies a mapper function
internal class IndexedItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws when index is outside items; transform runs on every call, with no caching.
     */
    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
