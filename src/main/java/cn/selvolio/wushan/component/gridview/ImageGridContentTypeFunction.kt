package cn.selvolio.wushan.component.gridview

/**
 * Every valid index yields null; an out-of-range index throws first.
 */
class ImageGridContentTypeFunction(private val items: List<ImageItem>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Items have no content type; the lookup only checks the index
        items[index]
        return null
    }

}
