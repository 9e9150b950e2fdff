/*
 * Turns a per-item content-type function into an index-based lookup over one comment list.
 */
package cn.selvolio.wushan.component.comment

import cn.selvolio.wushan.model.Comment

class CommentItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Comment>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
