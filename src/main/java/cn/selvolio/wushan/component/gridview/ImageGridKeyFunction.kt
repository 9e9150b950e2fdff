/*
 * Turns a key function of index and item into a lookup by index over items.
 */
package cn.selvolio.wushan.component.gridview

class ImageGridKeyFunction(private val key: (Int, ImageItem) -> Any, private val items: List<ImageItem>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }

}
