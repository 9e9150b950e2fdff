/*
 * Adapts an index-and-item key function into an index-only lookup over items.
 */
package cn.selvolio.wushan.component.text

internal class IndexedItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
