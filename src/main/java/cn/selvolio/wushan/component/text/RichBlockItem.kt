/*
 * Renders one list entry by its block type. A text block gets an editable field with a focus
 * requester, an update handler and a delete handler. An image block gets an image row with a
 * delete handler only.
 */
package cn.selvolio.wushan.component.text

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import cn.selvolio.wushan.component.richtext.ContentBlock

@Composable
fun LazyItemScope.RichBlockItem(
    index: Int,
    blocks: List<ContentBlock>,
    focusRequesters: MutableMap<String, FocusRequester>,
    onBlocksChange: List<ContentBlock>,
    onBlocksChanged: (List<ContentBlock>) -> Unit
) {
    when (val block = blocks[index]) {
        is ContentBlock.TextBlock -> {
            // Registers one requester per block id in the shared map, which scrollAndFocusNewBlock
            // reads to focus a newly added text block.
            val focusRequester = focusRequesters.getOrPut(block.id) { FocusRequester() }
            
            // The handler takes onBlocksChange as its list snapshot, so it is rebuilt whenever any
            // key changes, including the index.
            val handleTextChange = remember(onBlocksChange, onBlocksChanged, index, block) {
                UpdateTextBlock(onBlocksChange, onBlocksChanged, index, block)
            }
            val handleDelete = remember(block, onBlocksChange, onBlocksChanged) {
                DeleteTextBlock(block, onBlocksChange, onBlocksChanged)
            }

            EditableTextBlock(
                modifier = Modifier,
                block = block,
                onTextChanged = handleTextChange,
                onDelete = handleDelete,
                focusRequester = focusRequester
            )
        }

        is ContentBlock.ImageBlock -> {
            // Image blocks get no focus requester, and only the delete handler is remembered.
            val handleDelete = remember(block, onBlocksChange, onBlocksChanged) {
                DeleteImageBlock(block, onBlocksChange, onBlocksChanged)
            }

            ImageBlockItem(
                modifier = Modifier,
                uri = block.uri,
                onDelete = handleDelete
            )
        }
    }
}
