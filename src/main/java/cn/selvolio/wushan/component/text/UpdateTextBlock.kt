/*
 * Replaces the text of one block in a copy of the list and reports the new list.
 */
package cn.selvolio.wushan.component.text

import cn.selvolio.wushan.component.richtext.ContentBlock

internal class UpdateTextBlock(
    private val blocks: List<ContentBlock>,
    private val onBlocksChanged: (List<ContentBlock>) -> Unit,
    private val index: Int,
    private val block: ContentBlock
) : (String) -> Unit {
    override fun invoke(newText: String) {
        val newBlocks = blocks.toMutableList()
        // Throws if index is out of range or block is not a TextBlock.
        newBlocks[index] = (block as ContentBlock.TextBlock).copy(text = newText)
        onBlocksChanged(newBlocks)
    }
}
