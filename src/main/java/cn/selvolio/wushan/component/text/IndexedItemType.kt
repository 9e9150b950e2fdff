/*
 * Returns null for every index, present or null item; out-of-range indexes throw.
 */
package cn.selvolio.wushan.component.text

internal class IndexedItemType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
