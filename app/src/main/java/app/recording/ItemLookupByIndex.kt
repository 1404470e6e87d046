/*
 * Maps an index to function(list[index]); an out-of-range index throws from the list lookup.
 */
package app.recording

class ItemLookupByIndex(private val function: (Any?) -> Any?, private val list: List<Any?>) :
    (Int) -> Any? {
    fun getItem(index: Int): Any? = function(list[index])

    override fun invoke(index: Int): Any? = getItem(index)
}
