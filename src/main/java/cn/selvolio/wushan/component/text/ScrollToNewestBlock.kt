/*
 * Waits, then animates the list to the end without any focus change.
 */
package cn.selvolio.wushan.component.text

import androidx.compose.foundation.lazy.LazyListState

import cn.selvolio.wushan.component.richtext.ContentBlock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 新增块之后滚动
 */
suspend fun CoroutineScope.scrollToNewestBlock(
    blocks: List<ContentBlock>,
    lazyListState: LazyListState
) {
    delay(300)
    // Index blocks.size is one past the last block's index.
    lazyListState.animateScrollToItem(blocks.size, 0)
}
