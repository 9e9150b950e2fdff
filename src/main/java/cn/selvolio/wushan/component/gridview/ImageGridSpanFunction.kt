/*
 * Turns a span function that needs the item into the index-only form the grid calls, reading the
 * item from items.
 */
package cn.selvolio.wushan.component.gridview

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ImageGridSpanFunction(
    private val span: (LazyGridItemSpanScope, Int, ImageItem) -> GridItemSpan,
    private val items: List<ImageItem>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside items throws.
        return span.invoke(scope, index, items[index])
    }

}
