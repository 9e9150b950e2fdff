/*
 * Wraps deletion of one image block as a no-argument callback over a fixed list.
 */
package cn.selvolio.wushan.component.text

import cn.selvolio.wushan.component.richtext.ContentBlock

internal class DeleteImageBlock(
    private val block: ContentBlock,
    private val blocks: List<ContentBlock>,
    private val onBlocksChanged: (List<ContentBlock>) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Throws ClassCastException unless block is an ImageBlock.
        deleteBlock((block as ContentBlock.ImageBlock).id, blocks, onBlocksChanged)
    }
}
