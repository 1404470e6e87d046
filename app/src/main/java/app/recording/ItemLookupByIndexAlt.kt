/*
 * Same index-to-function(list[index]) adapter; an index outside the list throws on lookup.
 */
package app.recording

class ItemLookupByIndexAlt(private val function: (Any?) -> Any?, private val list: List<Any?>) :
    (Int) -> Any? {
    fun getItem(index: Int): Any? = function(list[index])

    override fun invoke(index: Int): Any? = getItem(index)
}
