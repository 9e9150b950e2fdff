/*
 * Scrolls the list to the end after new content, then focuses the last block if it is text.
 */
package cn.selvolio.wushan.component.text

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

import cn.selvolio.wushan.component.richtext.ContentBlock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun CoroutineScope.scrollAndFocusNewBlock(
    blocks: List<ContentBlock>,
    lazyListState: LazyListState,
    focusRequesters: Map<String, FocusRequester>
) {
    delay(200)
    lazyListState.animateScrollToItem(blocks.size, 0)
    // Throws NoSuchElementException on an empty blocks list.
    val lastBlock = blocks.last()
    if (lastBlock is ContentBlock.TextBlock) {
        delay(50)
        // No focus happens if the requester is not yet registered.
        focusRequesters[lastBlock.id]?.requestFocus()
    }
}
