/*
 * Wraps deletion of one text block as a no-argument callback over a fixed list.
 */
package cn.selvolio.wushan.component.text

import cn.selvolio.wushan.component.richtext.ContentBlock

internal class DeleteTextBlock(
    private val block: ContentBlock,
    private val blocks: List<ContentBlock>,
    private val onBlocksChanged: (List<ContentBlock>) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Throws ClassCastException unless block is a TextBlock.
        deleteBlock((block as ContentBlock.TextBlock).id, blocks, onBlocksChanged)
    }
}
