package cn.selvolio.wushan.component.gridview

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.dp

/**
 * Renders the item at the given index through ImageItemContent, with gridItemSize taken as dp.
 */
class ImageGridItemContent(
    private val items: List<ImageItem>,
    private val onRemove: (id: String) -> Unit,
    private val gridItemSize: Float
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        val item =
            items[index]
        // Each start must pair with the endReplaceGroup below, or the composer's group structure
        // breaks.
        composer.startReplaceGroup(1702523032)
        val content: @Composable () -> Unit = {
            ImageItemContent(
                item,
                onRemove = onRemove,
                size = gridItemSize.dp
            )
        }
        // Composable lambdas are compiled to (Composer, Int) -> Unit, so the content runs in this composer
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit)(composer, 0)
        composer.endReplaceGroup()
    }

}
